/*
 * Plain value object built in code rather than by Jackson. The id, title, description and price
 * are fixed at construction, and only isSelect can change. SelectPackActivity.buyItem starts
 * billing with getProductId.
 */
package com.lorrilix.imt.models;

/** A store product offered through Play billing. */
public class Product {
    public boolean isSelect;
    private final String productId;
    private final String title;
    private final String description;
    private final String price;

    public Product(String productId, String title, String description, String price) {
        this.productId = productId;
        this.title = title;
        this.description = description;
        this.price = price;
    }

    public String getProductId() {
        return productId;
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
