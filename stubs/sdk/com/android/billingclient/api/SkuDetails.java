package com.android.billingclient.api;

/** Stand-in for Google Play Billing's SkuDetails (the stand-in store lists none). */
public class SkuDetails {

    private String sku, title, description, price;

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }
}
