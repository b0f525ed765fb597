/*
 * Jackson model of a pack group: a description plus its packs in record, which starts as an empty
 * list.
 */
package com.lorrilix.imt.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/** A group of packs. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupModel {
    public List<PackModel> record = new ArrayList<>();
    public String GROUP_DESCRIPTION;
}
