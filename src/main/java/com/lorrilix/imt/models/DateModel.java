package com.lorrilix.imt.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** A catch-up date: basic_date "yyyy-MM-dd" is sent back, display_date is shown. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DateModel {
    public String basic_date;
    public String display_date;

    public String getBasicDate() {
        return basic_date;
    }
}
