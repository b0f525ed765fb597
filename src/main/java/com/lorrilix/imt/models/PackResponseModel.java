/*
 * Jackson reply of the pack listing: single packs in result, grouped packs in groupPack and store
 * SKUs in SKUID. The lists start empty, and isJunotelUser is a string defaulting to "".
 */
package com.lorrilix.imt.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/** Reply of the GETPACKS call. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PackResponseModel {
    public List<PackModel> result = new ArrayList<>();
    public String extra_string;
    public String country_code = "";
    public List<SkuModel> SKUID = new ArrayList<>();
    public String isJunotelUser = "";
    public List<GroupModel> groupPack = new ArrayList<>();
}
