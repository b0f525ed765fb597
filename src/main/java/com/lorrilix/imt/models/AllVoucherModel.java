package com.lorrilix.imt.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** A voucher of the vouchers list; isSelect is client-side state. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AllVoucherModel {
    public IdModel _id;
    public String brand_name;
    public String deal_summary;
    public String description;
    public String voucher_image;
    public boolean isSelect;
}
