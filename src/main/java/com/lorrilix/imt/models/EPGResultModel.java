/*
 * Jackson model of one programme in a channel's guide, with a getter for every field.
 * setIs_reminder is its one setter, so the reminder flag can change on the client after parsing.
 * Timestamps and flags stay as raw strings, and nothing here parses them.
 */
package com.lorrilix.imt.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** One programme of a channel's EPG. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EPGResultModel {
    /**
     * Fields initialised to "" read back as "" when the reply omits them, so their getters return
     * null only if the reply sends an explicit null.
     */
    public String title = "";
    public String original_url = "";
    public String channel_logo = "";
    public String synopsis = "";
    public String playnow = "";
    public String start_timestamp = "";
    public String end_timestamp = "";
    public String is_pack_assigned = "";
    public String available = "";
    public String is_reminder_show = "";
    public String is_reminder = "";
    /**
     * These fields have no default and stay null when absent, as do epid and progtime.
     */
    public String charge_code;
    public String asset_id;
    public String type;
    public String progdate = "";
    public String start_timestamp_basic = "";
    public String end_timestamp_basic = "";
    public String epid;
    public String progtime;

    public String getTitle() {
        return title;
    }

    public String getOriginalUrl() {
        return original_url;
    }

    public String getChannelLogo() {
        return channel_logo;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public String getPlaynow() {
        return playnow;
    }

    public String getStartTimestamp() {
        return start_timestamp;
    }

    public String getEndTimestamp() {
        return end_timestamp;
    }

    public String getIs_pack_assigned() {
        return is_pack_assigned;
    }

    public String getAvailable() {
        return available;
    }

    public String getIs_reminder_show() {
        return is_reminder_show;
    }

    public String getIs_reminder() {
        return is_reminder;
    }

    /**
     * The only mutator; everything else stays as parsed.
     */
    public void setIs_reminder(String is_reminder) {
        this.is_reminder = is_reminder;
    }

    public String getCharge_code() {
        return charge_code;
    }

    public String getAsset_id() {
        return asset_id;
    }

    public String getType() {
        return type;
    }

    public String getProgdate() {
        return progdate;
    }

    public String getStart_timestamp_basic() {
        return start_timestamp_basic;
    }

    public String getEnd_timestamp_basic() {
        return end_timestamp_basic;
    }

    public String getEpid() {
        return epid;
    }

    public String getProgtime() {
        return progtime;
    }
}
