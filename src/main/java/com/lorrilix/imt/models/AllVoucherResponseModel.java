/*
 * Jackson reply of the vouchers list, with counts of allowed and used vouchers; unknown keys are
 * skipped and result starts as an empty list.
 */
package com.lorrilix.imt.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/** Reply of the vouchers list call. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AllVoucherResponseModel {
    public int error_code;
    public String error_string;
    public List<AllVoucherModel> result = new ArrayList<>();
    public int allowed_vouchers;
    public int used_vouchers;
}
