package com.lorrilix.imt.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** A payment way of a pack; isSelect is client-side state. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PackType {
    public String packid;
    public String pack_type;
    public boolean isSelect;
}
