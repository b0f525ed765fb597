package com.lorrilix.imt.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** A playable content item (movie, mobisode, spotlight, playlist item). */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MoviesModel {
    public String _id;
    public String code;
    public String name;
    public String image_public_id;
    public String is_adult = "";
    public String packs;

    public String getPacks() {
        return packs;
    }
}
