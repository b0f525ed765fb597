package com.lorrilix.imt.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** A now/next programme of a channel, as listed by the TV guide. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ShowModel {
    public String content_availability = "";
    public String image_public_id;
    public String code;
    public String channel_code;
    public String channel_name;
    public String epg_id;
    public String content_type;
    public String epg_image_public_id;
    public String title;
    public String livetv_type;
    public String start_time = "";

    public String getStartTime() {
        return start_time;
    }
}
