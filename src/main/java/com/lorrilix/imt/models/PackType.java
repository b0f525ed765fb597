package com.lorrilix.imt.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/** A payment way of a pack; isSelect is client-side state. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PackType implements Serializable {
    public String packid;
    public String pack_type;
    public boolean isSelect;
}
