package com.lorrilix.imt.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** A store SKU id with its validity, element of PackResponseModel.SKUID. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SkuModel {
    public String skuid;
    public String validity;
}
