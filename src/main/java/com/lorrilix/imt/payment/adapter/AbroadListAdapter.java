/*
 * Shows a single-choice list of Product rows, each with a title, an optional description and a
 * radio button, and keeps the chosen Product in the hosting AbroadPaymentOption fragment's
 * selectPayment field. The constructor marks the first product selected and stores it on the
 * fragment, so the list opens with one choice already made. A tap rewrites every product's
 * isSelect flag so only the tapped one is true, updates the fragment and redraws, and getView then
 * paints each radio button from those flags.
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
import com.lorrilix.imt.models.Product;
import com.lorrilix.imt.payment.fragment.AbroadPaymentOption;

import java.util.ArrayList;

public class AbroadListAdapter extends BaseAdapter {
    Context mcontext;
    LayoutInflater inflater;
    private ArrayList<Product> productList;
    private Fragment fragment;

    /**
     * The fragment must be an AbroadPaymentOption and the list must hold at least one product,
     * because the constructor casts the one and reads index 0 of the other before any row is
     * drawn.
     */
    public AbroadListAdapter(Context context, Fragment fragment, ArrayList<Product> productArrayList) {
        mcontext = context;
        this.fragment = fragment;
        inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.productList = productArrayList;
        productList.get(0).isSelect = true;
        ((AbroadPaymentOption) fragment).selectPayment = productList.get(0);
    }


    public int getCount() {
        return (productList != null) ? productList.size() : 0;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            vi = inflater.inflate(R.layout.goole_payment_selection, parent, false);

            holder.name = (TextView) vi.findViewById(R.id.type);
            holder.description = (TextView) vi.findViewById(R.id.description);
            holder.radioButton = (RadioButton) vi.findViewById(R.id.rb_payment);
            holder.lin_payment = (RelativeLayout) vi.findViewById(R.id.lin_payment);
            // Tapping anywhere on the row, not only the radio button, makes the choice.
            holder.lin_payment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((AbroadPaymentOption) fragment).selectPayment = productList.get(holder.position);
                    for (int i = 0; i < productList.size(); i++) {
                        if (i == holder.position) {
                            productList.get(i).isSelect = true;
                            holder.radioButton.setChecked(true);
                        } else {
                            productList.get(i).isSelect = false;
                            holder.radioButton.setChecked(false);
                        }
                    }
                    // The redraw is what moves the check mark: tapping position 1 of three leaves
                    // the flags false, true, false, so only the second row is drawn checked.
                    notifyDataSetChanged();

                }
            });
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }
        // The listener is attached once per inflated view, so it reads the row it now shows here.
        holder.position = position;
        final Product product = productList.get(position);
        // Both branches set the radio button explicitly, because a recycled view may still be
        // checked from the row it showed before.
        if (productList.get(position).isSelect) {
            product.isSelect = true;
            holder.radioButton.setChecked(true);
        } else {
            product.isSelect = false;
            holder.radioButton.setChecked(false);
        }
        // Null, empty or whitespace-only descriptions such as "  " hide the field with GONE, so
        // the row collapses to its title.
        if (product.getDescription() != null && product.getDescription().trim().length() > 0) {
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(product.getDescription());
        } else {
            holder.description.setVisibility(View.GONE);
        }

        holder.name.setText(product.getTitle());

        return vi;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated, plus
     * the position the row shows now.
     */
    public static class ViewHolder {
        public TextView name;
        public TextView description;
        public RadioButton radioButton;

        public RelativeLayout lin_payment;
        public int position;

    }
}
