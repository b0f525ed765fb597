/*
 * Shows the Google Play products whose SKUs the host SelectPackActivity holds in skuList, and lets
 * the user buy one. onCreateView starts an asynchronous SKU query, then registers the Continue
 * click. When the reply arrives, each SkuDetails becomes a Product, the progress bar is hidden,
 * and either the empty text or the product list with its Continue button is shown. Continue passes
 * selectPayment to the activity's buyItem.
 */
package com.lorrilix.imt.payment.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.lorrilix.imt.R;
import com.lorrilix.imt.models.Product;
import com.lorrilix.imt.payment.SelectPackActivity;
import com.lorrilix.imt.payment.adapter.AbroadListAdapter;

import java.util.ArrayList;
import java.util.List;

/** Lists the Play products of the host's skuList; Continue buys the chosen one. */
public class AbroadPaymentOption extends Fragment {

    /**
     * The product that Continue hands to buyItem; nothing in this class assigns it.
     */
    public Product selectPayment;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_abroad_payment_option, container, false);
        // The cast assumes the fragment is hosted by SelectPackActivity, whose skuList and buyItem
        // are used below.
        final SelectPackActivity activity = (SelectPackActivity) getActivity();
        activity.setTitle("Select payment option");
        new BillingClient().querySkuDetails(activity.skuList, new BillingClient.SkuDetailsListener() {
            @Override
            public void onSkuDetails(List<SkuDetails> details) {
                // The reply can arrive after the fragment has been removed; touching rootView or
                // the activity then would act on a detached screen.
                if (!isAdded()) {
                    return;
                }
                ArrayList<Product> products = new ArrayList<>();
                for (SkuDetails d : details) {
                    products.add(new Product(d.getSku(), d.getTitle(), d.getDescription(), d.getPrice()));
                }
                // The bar is hidden on both paths, so an empty reply still ends the loading state.
                rootView.findViewById(R.id.bar).setVisibility(View.GONE);
                if (products.isEmpty()) {
                    rootView.findViewById(R.id.emptyText).setVisibility(View.VISIBLE);
                } else {
                    ((ListView) rootView.findViewById(R.id.lv_products)).setAdapter(
                            new AbroadListAdapter(activity, AbroadPaymentOption.this, products));
                    // Continue stays hidden unless at least one product is listed.
                    rootView.findViewById(R.id.btn_continue).setVisibility(View.VISIBLE);
                }
            }
        });
        rootView.findViewById(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.buyItem(selectPayment);
            }
        });
        return rootView;
    }
}
