package com.lorrilix.imt.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/** A channel of the CHANNELS reply; passed to TvShowsFragment as the "channel" argument. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChannelModel implements Serializable {
    public IdModel _id;
    public String code;
    public String channel_code;
    public String channel_name;
    public String epg_id;
    public String livetv_content_availability;
    public String livetv_type;
    public String channel_image;
}
