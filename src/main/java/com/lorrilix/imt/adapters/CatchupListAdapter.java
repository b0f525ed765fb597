/*
 * Binds a list of EPG programme models to catch-up rows and reuses recycled rows through a holder
 * stored as the view's tag. getView fills the title, thumbnail, synopsis, time and price label for
 * the model at that position. It also wires the row's menu icon to the owning fragment, which must
 * be a FragmentsCatchUpMenu because the click handler casts to it.
 */
package com.lorrilix.imt.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.lorrilix.imt.R;
import com.lorrilix.imt.application.NexgTvApplication;
import com.lorrilix.imt.fragments.FragmentsCatchUpMenu;
import com.lorrilix.imt.models.EPGResultModel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CatchupListAdapter extends BaseAdapter {

    private  Context  mActivity;

    /**
     * Owning fragment; it is cast to FragmentsCatchUpMenu when the menu icon is clicked, so a
     * fragment of any other type throws at that point.
     */
    private Fragment fragment;
    private List<EPGResultModel> resultModelList;


    private ImageLoader imageLoader;
    private LayoutInflater inflate;


    public  CatchupListAdapter(Fragment fragment, Context ctx, List<EPGResultModel> resultModelList){
        this.mActivity              = ctx;

        this.fragment               = fragment;

        this.resultModelList        = resultModelList;

        imageLoader                 = NexgTvApplication.getInstance().getImageLoader();

        inflate                     = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return resultModelList.size();
    }

    @Override
    public Object getItem(int i) {
        return resultModelList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, so an item's id changes when items before it are added or
        // removed.
        return i;
    }

    @Override
    public View getView(final int pos, View view, final ViewGroup viewGroup) {
        final ViewHolder mHolder;
        // A null view means no recycled row is available. A fresh row is inflated, its child views
        // are looked up once and kept in a holder set as its tag; otherwise the holder is read
        // back from the tag.
        if(view == null){
            mHolder = new ViewHolder();
            view    = inflate.inflate(R.layout.row_catchup_menu,null);

            mHolder.thumbnail   = (ImageView)view.findViewById(R.id.thumbnail);
            mHolder.tv_title    = (TextView)view.findViewById(R.id.tv_title);
            mHolder.play_icon    =(ImageView) view.findViewById(R.id.play_icon);
            mHolder.text_synopsis    = (TextView)view.findViewById(R.id.text_synopsis);
            mHolder.iv_menu         = (ImageView)view.findViewById(R.id.iv_menu);
            mHolder.program_time = (TextView)view.findViewById(R.id.program_time);
            mHolder.content_type = (TextView)view.findViewById(R.id.content_type);
            mHolder.blurview     = view.findViewById(R.id.blurview);


            mHolder.lin_dialog   = view.findViewById(R.id.lin_option_dialog);
            mHolder.tvAddPlaylist = view.findViewById(R.id.tv_add_playlist);
            mHolder.tv_share     =view.findViewById(R.id.tv_share);

            view.setTag(mHolder);
        }else {
            mHolder = (ViewHolder) view.getTag();
        }

        // Any exception while binding is printed and swallowed, and the view is still returned,
        // showing whatever was bound before the failure.
        try {

            // The menu click handler reads this tag back to tell the fragment which row was
            // tapped.
            mHolder.iv_menu.setTag(pos);

            final EPGResultModel epgResultModel = resultModelList.get(pos);

            // With a null title the text is left unchanged, so a recycled row keeps the previous
            // row's title.
            if (epgResultModel.getTitle() != null) {
                mHolder.tv_title.setText(epgResultModel.getTitle());
            }


            String imageUrl;
            // The original URL is used when it is non-blank after trimming, else the channel logo.
            // An original URL of only spaces falls back to the logo, and if the logo is also null
            // or blank the placeholder is set without a load.
            if (epgResultModel.getOriginalUrl() != null && epgResultModel.getOriginalUrl().trim().length() > 0) {
                imageUrl = epgResultModel.getOriginalUrl();
            } else {
                imageUrl = epgResultModel.getChannelLogo();
            }
            if (imageUrl != null && imageUrl.trim().length() > 0) {
                Picasso.with(mActivity)
                        .load(imageUrl)
                        .fit()
                        .placeholder(R.drawable.bigplaceholder)
                        .into(mHolder.thumbnail, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                mHolder.thumbnail.setImageResource(R.drawable.bigplaceholder);
                            }
                        });
            } else {
                mHolder.thumbnail.setImageResource(R.drawable.bigplaceholder);
            }


            mHolder.text_synopsis.setText(epgResultModel.getSynopsis());

            // Only a play-now value of "y" (any case) hides the overlay and play icon and shows
            // "Now Playing". Any other value, null included, shows the play icon and "start - end"
            // built from the two timestamp strings as given.
            if ("y".equalsIgnoreCase(epgResultModel.getPlaynow())) {
                mHolder.blurview.setVisibility(View.GONE);
                mHolder.play_icon.setVisibility(View.GONE);
                mHolder.program_time.setText("Now Playing");
            }else {
                mHolder.play_icon.setVisibility(View.VISIBLE);
                String start_time = epgResultModel.getStartTimestamp();
                String end_time = epgResultModel.getEndTimestamp();
                mHolder.program_time.setText(start_time+" - "+end_time);
            }

            // A pack value of "0" means Free, shown in the tab_live_tv colour; any other value,
            // including null, is labelled Premium in red.
            if ("0".equalsIgnoreCase(epgResultModel.getIs_pack_assigned())) {
                mHolder.content_type.setText("Free");
                mHolder.content_type.setTextColor(mActivity.getResources().getColor(R.color.tab_live_tv));
            } else {
                mHolder.content_type.setTextColor(Color.RED);
                mHolder.content_type.setText("Premium");
            }

            // The menu opens only for available programmes, through the owning catch-up fragment.
            mHolder.iv_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if ("y".equalsIgnoreCase(epgResultModel.getAvailable())) {
                        // The tag was set to this row's position in the same bind that attached
                        // this listener, so it names the row now shown.
                        int pos = Integer.parseInt(v.getTag().toString());
                        ((FragmentsCatchUpMenu) fragment).openOptionDialog(pos);
                    }
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Child views found once per inflated row and reused while the row is recycled.
     */
    private class ViewHolder{
        ImageView thumbnail,play_icon,iv_menu;
        TextView tv_duration,tv_count,tv_title, channel_name,text_synopsis,program_time,content_type,tv_share;
        private View line;

        public LinearLayout lin_dialog,blurview;
        public TextView tvAddPlaylist;
    }


}
