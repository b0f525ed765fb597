/*
 * Jackson paged reply of a show's episodes; result starts empty, and addDataToList appends each
 * later page after the episodes already held.
 */
package com.lorrilix.imt.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/** Paged reply of a show's episodes. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TvShowEpisodeContentModel {
    public int error_code;
    public int count;
    public List<TvShowEpisodeModel> result = new ArrayList<>();

    /**
     * error_code is an int here, unlike BaseEPGModel, where it is a string.
     */
    public int getError_code() {
        return error_code;
    }

    public List<TvShowEpisodeModel> getResult() {
        return result;
    }

    public void addDataToList(List<TvShowEpisodeModel> list) {
        result.addAll(list);
    }
}
