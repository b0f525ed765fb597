/*
 * Shows PackModel items as a single-choice list, each row giving a description and validity with a
 * radio button, and keeps the chosen item in the hosting JunotelPaymentOption fragment's model
 * field. The constructor stores the first item there. A tap rewrites every item's isSelect flag so
 * only the tapped one is true, updates the fragment and redraws, and getView paints each radio
 * from those flags.
 */
package com.lorrilix.imt.payment.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrilix.imt.R;
import com.lorrilix.imt.models.PackModel;
import com.lorrilix.imt.payment.fragment.JunotelPaymentOption;

import java.util.List;

public class JunotelListAdapter extends BaseAdapter {
    Context mcontext;
    LayoutInflater inflater;
    private List<PackModel> productList;
    private Fragment fragment;

    /**
     * The list must be non-empty and the fragment a JunotelPaymentOption; only the fragment's
     * model is seeded, no isSelect flag is set, so the radios start from whatever flags the items
     * already carry.
     */
    public JunotelListAdapter(Context context, Fragment fragment, List<PackModel> productArrayList) {
        mcontext = context;
        this.fragment = fragment;
        inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.productList = productArrayList;
        ((JunotelPaymentOption) fragment).model = productList.get(0);
    }


    public int getCount() {
        return (productList != null) ? productList.size() : 0;
    }

    public PackModel getItem(int position) {
        return productList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            vi = inflater.inflate(R.layout.junotel_payment_selection, parent, false);

            holder.name = (TextView) vi.findViewById(R.id.type);
            holder.validity = (TextView) vi.findViewById(R.id.tv_validity);
            holder.radioButton = (RadioButton) vi.findViewById(R.id.rb_payment);
            holder.lin_payment = (RelativeLayout) vi.findViewById(R.id.lin_payment);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }
        // Any exception while binding is printed and swallowed, so the row is still returned,
        // possibly still showing data from its previous binding.
        try {
            final PackModel product = productList.get(position);
            // A new listener is attached on every bind and reads the row index from this tag, so a
            // recycled row acts on the item it currently shows.
            holder.lin_payment.setTag(position);
            holder.lin_payment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    ((JunotelPaymentOption) fragment).model = productList.get(pos);
                    for (int i = 0; i < productList.size(); i++) {
                        if (i == pos) {
                            productList.get(i).isSelect = true;
                            holder.radioButton.setChecked(true);
                        } else {
                            productList.get(i).isSelect = false;
                            holder.radioButton.setChecked(false);
                        }
                    }
                    // The redraw moves the check to the row whose flag is now true, since getView
                    // sets each radio from its item's flag.
                    notifyDataSetChanged();

                }
            });
            // Both branches set the radio explicitly, because a recycled view may still be checked
            // from its previous row.
            if (product.isSelect) {
                product.isSelect = true;
                holder.radioButton.setChecked(true);
            } else {
                product.isSelect = false;
                holder.radioButton.setChecked(false);
            }

            holder.name.setText(product.PM_DESCRIPTION);
            // A PM_VALIDITY of "30" reads "Validity 30days".
            holder.validity.setText("Validity " + product.PM_VALIDITY + "days");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return vi;
    }

    public static class ViewHolder {
        public TextView name;
        public TextView validity;
        public RadioButton radioButton;

        public RelativeLayout lin_payment;

    }
}
