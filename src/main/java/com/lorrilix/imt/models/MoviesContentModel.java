/*
 * Jackson paged reply of playable items; result starts empty, and addDataToList appends another
 * page's items after those already held.
 */
package com.lorrilix.imt.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/** Paged reply of movies, mobisodes, spotlight and playlist content. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MoviesContentModel {
    public int error_code;
    public int count;
    public List<MoviesModel> result = new ArrayList<>();

    public int getError_code() {
        return error_code;
    }

    public List<MoviesModel> getResult() {
        return result;
    }

    /**
     * No duplicates are filtered, so a page appended twice appears twice.
     */
    public void addDataToList(List<MoviesModel> list) {
        result.addAll(list);
    }
}
