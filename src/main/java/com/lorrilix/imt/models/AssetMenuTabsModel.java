/*
 * Jackson reply listing menu tabs; unknown keys are skipped and result starts empty, so an absent
 * array gives no tabs.
 */
package com.lorrilix.imt.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/** Reply of the menu tabs call. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AssetMenuTabsModel {
    public int error_code;
    public String error_message;
    public List<MenuTabModel> result = new ArrayList<>();
}
