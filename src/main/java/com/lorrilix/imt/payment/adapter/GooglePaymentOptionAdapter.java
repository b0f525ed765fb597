/*
 * Lists the PackType entries in packModel.pack_type_charge as single-choice rows and keeps the
 * chosen entry's packid in the hosting SelectPaymentOption fragment's packId. The constructor
 * seeds packId from the first entry, so a pack id is set before any tap. A tap rewrites every
 * entry's isSelect flag so only the tapped one is true, stores its packid on the fragment and
 * redraws the list, and getView paints each radio from those flags. Every row shows the same
 * PM_DESCRIPTION, taken from the PackModel rather than from the row's own entry.
 */
package com.lorrilix.imt.payment.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorrilix.imt.R;
import com.lorrilix.imt.models.PackModel;
import com.lorrilix.imt.models.PackType;
import com.lorrilix.imt.payment.fragment.SelectPaymentOption;

public class GooglePaymentOptionAdapter extends BaseAdapter {

    private Context context;
    private PackModel packModel;
    private Fragment fragment;

    /**
     * Requires pack_type_charge to hold at least one entry and the fragment to be a
     * SelectPaymentOption; only packId is seeded here, no isSelect flag is set, so the radios
     * start from whatever flags the entries already carry.
     */
    public GooglePaymentOptionAdapter(Context context, Fragment fragment, PackModel packModel) {
        this.fragment = fragment;
        this.packModel = packModel;
        this.context = context;
        ((SelectPaymentOption) fragment).packId = packModel.pack_type_charge.get(0).packid;
    }

    @Override
    public int getCount() {
        return packModel.pack_type_charge.size();
    }

    @Override
    public PackType getItem(int position) {
        return packModel.pack_type_charge.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.payment_options_selection, parent, false);
            holder.description = (TextView) convertView.findViewById(R.id.description);
            holder.type = (TextView) convertView.findViewById(R.id.type);
            holder.radioButton = (RadioButton) convertView.findViewById(R.id.rb_payment);
            holder.lin_payment = (LinearLayout) convertView.findViewById(R.id.lin_payment);
            holder.lin_payment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((SelectPaymentOption) fragment).packId = packModel.pack_type_charge.get(holder.position).packid;
                    for (int i = 0; i < packModel.pack_type_charge.size(); i++) {
                        if (i == holder.position) {
                            packModel.pack_type_charge.get(i).isSelect = true;
                            holder.radioButton.setChecked(true);
                        } else {
                            packModel.pack_type_charge.get(i).isSelect = false;
                            holder.radioButton.setChecked(false);
                        }
                    }
                    notifyDataSetChanged();

                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The listener is attached once per inflated view, so it reads the row it now shows here.
        holder.position = position;
        final PackType packType = getItem(position);

        // Both branches set the radio explicitly, since a recycled view may keep the checked state
        // of the row it showed before.
        if (packModel.pack_type_charge.get(position).isSelect) {
            packType.isSelect = true;
            holder.radioButton.setChecked(true);
        } else {
            packType.isSelect = false;
            holder.radioButton.setChecked(false);
        }
        holder.type.setText(packType.pack_type);
        // Only a non-null description that is empty after trimming, such as "  ", hides the field;
        // every other value, null included, takes the visible branch.
        if (packModel.PM_DESCRIPTION != null && packModel.PM_DESCRIPTION.trim().length() == 0) {
            holder.description.setVisibility(View.GONE);
        } else {
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(packModel.PM_DESCRIPTION);
        }
        return convertView;
    }

    /**
     * Holds the row's child views, found once at inflation, and the position the row now shows,
     * which the click handler reads.
     */
    public static class ViewHolder {
        public TextView type;
        public TextView price;
        public TextView description;
        public RadioButton radioButton;
        public LinearLayout lin_payment;
        public int position;

    }
}
