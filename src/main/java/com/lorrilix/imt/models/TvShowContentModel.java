/*
 * Jackson paged reply of TV shows; result starts empty, and addDataToList appends the next page's
 * shows after those already loaded.
 */
package com.lorrilix.imt.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/** Paged reply of the TV shows list. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TvShowContentModel {
    public int error_code;
    public int count;
    public List<TvShowModel> result = new ArrayList<>();

    public int getError_code() {
        return error_code;
    }

    public List<TvShowModel> getResult() {
        return result;
    }

    public void addDataToList(List<TvShowModel> list) {
        result.addAll(list);
    }
}
