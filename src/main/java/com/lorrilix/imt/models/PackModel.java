/*
 * Jackson model of one subscription pack, with price, validity and codes held as strings.
 * pack_type_charge lists its payment ways, and isSelect starts false unless the reply sets it.
 */
package com.lorrilix.imt.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A subscription pack; isSelect is client-side state. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PackModel implements Serializable {
    public String PM_PRICE;
    public String PM_VALIDITY;
    public String PM_DESCRIPTION;
    public String PM_CHARGECODE;
    public String CURRENCY;
    public List<PackType> pack_type_charge = new ArrayList<>();
    public boolean isSelect;
}
