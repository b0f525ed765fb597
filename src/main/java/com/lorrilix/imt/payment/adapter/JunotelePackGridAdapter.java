/*
 * Draws a grid of PackModel tiles, each with currency, price and validity, highlighting the tile
 * whose index equals mGroupSelected. A tap stores the tapped pack as the hosting
 * JunotelPaymentOption fragment's model, redraws this grid, tells the fragment to refresh its pack
 * grid and then calls its hitGetPackPurchaseURL. No tile is highlighted until a tap, since
 * mGroupSelected starts at -1.
 */
package com.lorrilix.imt.payment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrilix.imt.R;
import com.lorrilix.imt.models.PackModel;
import com.lorrilix.imt.payment.fragment.JunotelPaymentOption;

import java.util.List;

public class JunotelePackGridAdapter extends BaseAdapter {
    List<PackModel> packs;
    /**
     * Index of the highlighted tile; -1 matches no position.
     */
    public int mGroupSelected = -1;
    private Context context;
    private Fragment fragment;
    // data is passed from the constructor


    public JunotelePackGridAdapter(Context context, Fragment fragment, List<PackModel> packs) {

        this.context = context;
        this.fragment = fragment;
        this.packs = packs;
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

            convertView = inflator.inflate(R.layout.junotele_grid_row, null);

            holder.tv_pack_validity = convertView.findViewById(R.id.tv_pack_validity);
            holder.tv_pack_days = convertView.findViewById(R.id.tv_pack_days);
            holder.tv_pack_price = convertView.findViewById(R.id.tv_pack_price);
            holder.rl_pack_name = convertView.findViewById(R.id.rl_pack_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The tag holds the bound position and the listener is set again on every bind, so a
        // recycled tile reports the item it now shows.
        holder.rl_pack_name.setTag(position);
        holder.rl_pack_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index and the fragment's model are updated first, so the redraw and both
                // fragment calls run with the new selection already in place.
                mGroupSelected = (int) v.getTag();
                if (fragment instanceof JunotelPaymentOption) {
                    ((JunotelPaymentOption) fragment).model = packs.get(mGroupSelected);
                }

                JunotelePackGridAdapter.this.notifyDataSetChanged();
                ((JunotelPaymentOption) fragment).notifyPackGridAdapter();
                ((JunotelPaymentOption) fragment).hitGetPackPurchaseURL();
            }
        });
        PackModel packModel = getItem(position);

        // A CURRENCY of "USD" and a PM_PRICE of 5 show "USD 5".
        holder.tv_pack_price.setText(packModel.CURRENCY + " " + packModel.PM_PRICE);
        holder.tv_pack_validity.setText(packModel.PM_VALIDITY);
        // Both branches set every colour and background, since a recycled tile may arrive in the
        // other style.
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


        return convertView;
    }

    public static class ViewHolder {
        public TextView tv_pack_price;
        public TextView tv_pack_days;
        public TextView tv_pack_validity;
        public RelativeLayout rl_pack_name;
    }
}
