/*
 * Jackson model of one episode; duration and content_availability default to "" when absent, while
 * packs stays null, so getPacks can return null.
 */
package com.lorrilix.imt.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** One episode of a show. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TvShowEpisodeModel {
    public String _id;
    public String code;
    public String name;
    public String duration = "";
    public String image_public_id;
    public String image;
    public String content_availability = "";
    public String packs;

    public String getDuration() {
        return duration;
    }

    public String getPacks() {
        return packs;
    }
}
