package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Google Play Billing: there is no Play store here, so each product asked for is answered with its id alone and every purchase answers unpaid. */
public class BillingClient {

    public static final int OK = 0;
    public static final int BILLING_UNAVAILABLE = 3;

    public interface SkuDetailsListener {
        void onSkuDetails(List<SkuDetails> details);
    }

    public interface PurchaseListener {
        void onPurchaseResult(int responseCode, String sku);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void querySkuDetails(List<String> skus, final SkuDetailsListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : skus) {
            details.add(new SkuDetails(sku));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetails(details);
            }
        });
    }

    public void launchBillingFlow(Activity activity, final String sku, final PurchaseListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseResult(BILLING_UNAVAILABLE, sku);
            }
        });
    }
}
