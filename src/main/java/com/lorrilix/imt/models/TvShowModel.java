/*
 * Jackson model of one show, Serializable so it can go into extras or arguments. Season and
 * episode totals are strings defaulting to "0", and the keyword list starts empty.
 */
package com.lorrilix.imt.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A TV show. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TvShowModel implements Serializable {
    public String _id;
    public String code;
    public String tvshow_name;
    public String total_season = "0";
    public String total_episode = "0";
    public List<String> tvshow_keywords_name = new ArrayList<>();
    public String tvshow_image;
    public String image_public_id;
    public String channel_public_image_id;
    public String channel_logo;
    public String content_type = "";
}
