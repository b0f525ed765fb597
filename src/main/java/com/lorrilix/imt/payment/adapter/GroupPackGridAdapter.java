/*
 * Draws a grid of PackModel tiles where position 0 is always an "Activation Code" tile and the
 * others show price and validity, highlighting the tile whose index equals mGroupSelected. A tap
 * stores the tile index on the fragment and the tapped PackModel on the SelectPackActivity that
 * supplied the context, redraws this grid, then calls back into SelectPackFragment with this
 * grid's adapterPosition and asks it to open the payment options. Until a tap there is no
 * highlighted tile, since mGroupSelected starts at -1 and matches no position.
 */
package com.lorrilix.imt.payment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrilix.imt.R;
import com.lorrilix.imt.models.GroupModel;
import com.lorrilix.imt.models.PackModel;
import com.lorrilix.imt.payment.SelectPackActivity;
import com.lorrilix.imt.payment.fragment.SelectPackFragment;

import java.util.List;

public class GroupPackGridAdapter extends BaseAdapter {
    List<PackModel> packs;
    /**
     * Index of the highlighted tile; the starting -1 matches no position, so every priced tile is
     * first drawn in the white style.
     */
    public int mGroupSelected = -1;
    private Context context;
    List<GroupModel> groupPack;
    private SelectPackFragment fragment;
    /**
     * Position handed in at construction and passed back unchanged to
     * fragment.notifyPackGridAdapter on each tap.
     */
    int adapterPosition;
    // data is passed from the constructor


    public GroupPackGridAdapter(Context context, SelectPackFragment fragment, List<PackModel> packs, int position, List<GroupModel> groupPack) {

        // The context must be a SelectPackActivity, because the click handler casts it to store
        // the chosen pack.
        this.context = context;
        this.fragment = fragment;
        this.packs = packs;
        this.adapterPosition = position;
        this.groupPack = groupPack;
    }


    public int getCount() {

        return packs.size();
    }

    public PackModel getItem(int position) {

        return packs.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final LayoutInflater inflator = LayoutInflater.from(context);
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflator.inflate(R.layout.payment_grid_row, null);

            holder.tv_pack_validity = convertView.findViewById(R.id.tv_pack_validity);
            holder.tv_pack_days = convertView.findViewById(R.id.tv_pack_days);
            holder.tv_pack_price = convertView.findViewById(R.id.tv_pack_price);
            holder.iv_activation = convertView.findViewById(R.id.iv_activation);
            holder.rl_pack_name = convertView.findViewById(R.id.rl_pack_name);

            // The handler is attached once per inflated tile and reads the index from the tile's
            // tag, which getView resets on every bind, so a recycled tile reports the item it now
            // shows.
            holder.rl_pack_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mGroupSelected = (int) v.getTag();
                    if (fragment instanceof SelectPackFragment) {
                        fragment.position = mGroupSelected;
                    }
                    ((SelectPackActivity) context).packModel = packs.get(mGroupSelected);
                    GroupPackGridAdapter.this.notifyDataSetChanged();
                    fragment.notifyPackGridAdapter(adapterPosition);
                    fragment.openPaymentOption();
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.rl_pack_name.setTag(position);
        PackModel packModel = getItem(position);
        // Tile 0 is drawn as the activation tile whatever mGroupSelected is, reusing the price
        // field for its label with a text size in pixels read from a dimension resource.
        if (position == 0) {
            holder.tv_pack_days.setVisibility(View.GONE);
            holder.tv_pack_validity.setVisibility(View.GONE);
            holder.iv_activation.setVisibility(View.VISIBLE);
            holder.tv_pack_price.setText("Activation Code");
            holder.tv_pack_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.activation_code_text_size));
            holder.tv_pack_price.setTextColor(Color.parseColor("#666666"));
            holder.tv_pack_price.setBackgroundColor(Color.parseColor("#f7f7f7"));
            holder.rl_pack_name.setBackground(context.getResources().getDrawable(R.drawable.rounded_activation_solid));
        } else {
            // Each branch resets visibility, text size, colours and backgrounds, because a
            // recycled view may arrive styled for the activation tile or for the other selection
            // state.
            holder.iv_activation.setVisibility(View.GONE);
            holder.tv_pack_validity.setVisibility(View.VISIBLE);
            holder.tv_pack_days.setVisibility(View.VISIBLE);
            // For a PM_PRICE of 199 the field reads the Rs string resource, a space, then 199.
            holder.tv_pack_price.setText(context.getResources().getString(R.string.Rs) + " " + packModel.PM_PRICE);
            holder.tv_pack_price.setTextSize(13); // the row layout's 13sp
            holder.tv_pack_validity.setText(packModel.PM_VALIDITY);
            // Only the tile at mGroupSelected gets the filled upper drawable and white text; all
            // other priced tiles get the white and grey drawables.
            if (mGroupSelected == position) {
                holder.rl_pack_name.setBackground(context.getResources().getDrawable(R.drawable.rounded_upper_corners_pack));
                holder.tv_pack_days.setTextColor(Color.parseColor("#ffffff"));
                holder.tv_pack_validity.setTextColor(Color.parseColor("#ffffff"));
                holder.tv_pack_price.setTextColor(Color.parseColor("#ffffff"));
                holder.tv_pack_price.setBackground(context.getResources().getDrawable(R.drawable.rounded_bottom_corners_pack));
            } else {
                holder.rl_pack_name.setBackground(context.getResources().getDrawable(R.drawable.rounded_white_upper_corners_pack));
                holder.tv_pack_days.setTextColor(Color.parseColor("#673bb7"));
                holder.tv_pack_validity.setTextColor(Color.parseColor("#673bb7"));
                holder.tv_pack_price.setTextColor(Color.parseColor("#666666"));
                holder.tv_pack_price.setBackground(context.getResources().getDrawable(R.drawable.rounded_grey_bottom_corners_pack));
            }
        }


        return convertView;
    }

    public static class ViewHolder {
        public TextView tv_pack_price;
        public TextView tv_pack_days;
        public TextView tv_pack_validity;
        public ImageView iv_activation;
        public RelativeLayout rl_pack_name;
    }
}
