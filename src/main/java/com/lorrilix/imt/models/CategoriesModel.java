/*
 * Jackson reply of the categories call; getResult returns the field itself, which VODFragment
 * clears and refills in place.
 */
package com.lorrilix.imt.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/** Reply of the categories call. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CategoriesModel {
    public List<CategoriesContentModel> result = new ArrayList<>();

    public List<CategoriesContentModel> getResult() {
        return result;
    }
}
