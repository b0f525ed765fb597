package com.lorrilix.imt.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Reply of a show's seasons; name, show_id, channel_logo and keywords are set by the client. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TvShowSeasonModel implements Serializable {
    public List<TvShowSeasonResultModel> result = new ArrayList<>();
    public String name;
    public String show_id;
    public String channel_logo;
    public List<String> tvshow_keywords_name = new ArrayList<>();

    public List<TvShowSeasonResultModel> getResult() {
        return result;
    }
}
