/*
 * Lists vouchers with a checkbox, brand name, offer text, image and an underlined "Know More"
 * link. It lets the user select vouchers up to a limit. A running count starts at the number
 * already used and is checked against the allowed number. Each accepted check or uncheck passes
 * the voucher id to NewVouchersFragment.toggleVoucherId, and a check past the limit calls
 * showMessage instead. Selection is stored on each model's isSelect, so it survives view
 * recycling. "Know More" opens BrandDetailActivity with the voucher id and brand name.
 */
package com.lorrilix.imt.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrilix.imt.R;
import com.lorrilix.imt.activities.BrandDetailActivity;
import com.lorrilix.imt.fragments.NewVouchersFragment;
import com.lorrilix.imt.models.AllVoucherModel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AllVoucherAdapter extends BaseAdapter {

    Context activity;
    List<AllVoucherModel> result;
    LayoutInflater inflater;
    /**
     * Cast to NewVouchersFragment on every checkbox click, so any other Fragment type throws a
     * ClassCastException there.
     */
    private Fragment fragment;
    /**
     * Count of checked vouchers. It is never recounted from the list, so it matches the checkboxes
     * only if used_voucher equals the number of models already marked isSelect. With allowed 3 and
     * used 2, one more check succeeds and the next shows the message.
     */
    private int selected = 0;
    private int maxSelect = 0;

    public AllVoucherAdapter(List<AllVoucherModel> result, Context activity, Fragment fragment, int allowed_vouchers,int used_voucher) {

        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.result = result;
        this.fragment = fragment;
        this.maxSelect = allowed_vouchers;
        this.selected = used_voucher;
    }

    @Override
    public int getCount() {
        return result.size();
    }

    @Override
    public AllVoucherModel getItem(int position) {
        return result.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;
        // Views are looked up and the underline span is set only when a row is first inflated;
        // reused rows get them back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.row_vouchers, parent, false);
            viewHolder.tv_more = convertView.findViewById(R.id.tv_more);
            viewHolder.tv_brand = convertView.findViewById(R.id.tv_brand);
            viewHolder.tv_offer = convertView.findViewById(R.id.tv_offer);
            viewHolder.chkSelected = convertView.findViewById(R.id.chkSelected);
            viewHolder.iv_brand = convertView.findViewById(R.id.iv_brand);
            viewHolder.row = convertView.findViewById(R.id.row);
            SpannableString content = new SpannableString("Know More");
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            viewHolder.tv_more.setText(content);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();

        final AllVoucherModel model = getItem(position);
        // A reused checkbox carries the position of the row it now shows, so the listener reads
        // the current position and not a stale one.
        viewHolder.chkSelected.setTag(position);//here we are maintaining the tag position for the clicked checkbox
        viewHolder.chkSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int pos = (int) v.getTag();

                // The CheckBox has already toggled itself before onClick runs, so each branch sets
                // the checked state explicitly to match the model. In the limit branch this undoes
                // the automatic check.
                if (!result.get(pos).isSelect) {
                    if (selected < maxSelect) {

                        viewHolder.chkSelected.setChecked(true);
                        result.get(pos).isSelect = true;
                        selected++;
                        ((NewVouchersFragment)fragment).toggleVoucherId(result.get(pos)._id.$id);
                    } else {
                        viewHolder.chkSelected.setChecked(false);
                        result.get(pos).isSelect = false;
                        ((NewVouchersFragment)fragment).showMessage();
                    }
                } else {
                    // Unchecking passes the same id to toggleVoucherId as checking does, so that
                    // call is both the add and the remove.
                    selected--;
                    viewHolder.chkSelected.setChecked(false);
                    result.get(pos).isSelect = false;
                    ((NewVouchersFragment)fragment).toggleVoucherId(result.get(pos)._id.$id);
                }
            }
        });

        // Restores the checkbox from the model, because a recycled row would otherwise show the
        // previous voucher's state.
        if (result.get(position).isSelect) {
            viewHolder.chkSelected.setChecked(true);
            result.get(position).isSelect = true;
        } else {
            viewHolder.chkSelected.setChecked(false);
            result.get(position).isSelect = false;
        }

        viewHolder.tv_brand.setText(model.brand_name);
        viewHolder.tv_offer.setText(model.deal_summary);
        // If decoding runs out of memory, the error is caught and a garbage collection is
        // requested; this row then shows no new image.
        try {
            Picasso.with(activity).load(model.voucher_image).fit().placeholder(activity.getResources().getDrawable(R.drawable.placeholder)).into(viewHolder.iv_brand, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {

                }
            });
        } catch (OutOfMemoryError e) {
            System.gc();
        }

        viewHolder.tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen gets the voucher's id under "id" and the brand name under
                // "name".
                Intent i = new Intent(activity, BrandDetailActivity.class);
                i.putExtra("id", model._id.$id);
                i.putExtra("name", model.brand_name);
                activity.startActivity(i);
            }
        });

        return convertView;
    }

    /**
     * Static so it holds no reference to the adapter; it is stored as the row view's tag.
     */
    public static class ViewHolder {
        private TextView tv_more, tv_brand, tv_offer;
        private CheckBox chkSelected;
        private ImageView iv_brand;
        private RelativeLayout row;
    }

}
