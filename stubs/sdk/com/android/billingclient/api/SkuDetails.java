package com.android.billingclient.api;

/** Stand-in for Google Play Billing's SkuDetails: the stand-in store knows a product by its id alone, which also stands as its title; it has no description or price. */
public class SkuDetails {

    private String sku, title, description, price;

    SkuDetails(String sku) {
        this.sku = sku;
        this.title = sku;
    }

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
