/*
 * Jackson model of one category; videoCount is a string and defaults to "" when the reply omits
 * it.
 */
package com.lorrilix.imt.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** One category. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CategoriesContentModel {
    public String _id;
    public String category_name;
    public String videoCount = "";
    public String image_public_id;
}
