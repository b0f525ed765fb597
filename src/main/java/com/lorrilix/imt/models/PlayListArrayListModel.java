/*
 * Jackson reply listing playlists; result starts as an empty list, so getResult is non-null unless
 * the reply sends null.
 */
package com.lorrilix.imt.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/** Reply of the getplaylist call. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PlayListArrayListModel {
    public int error_code;
    public List<PlayListModel> result = new ArrayList<>();

    public List<PlayListModel> getResult() {
        return result;
    }
}
