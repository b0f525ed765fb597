/*
 * Jackson reply of the EPG and catch-up calls, with read-only getters. error_code is a string
 * defaulting to "", result starts empty, and date_list stays null when the reply omits it.
 */
package com.lorrilix.imt.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/** Reply of the EPG / catch-up calls. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseEPGModel {
    public String error_code = "";
    public List<EPGResultModel> result = new ArrayList<>();
    public List<DateModel> date_list;

    public String getErrorCode() {
        return error_code;
    }

    public List<EPGResultModel> getResult() {
        return result;
    }

    public List<DateModel> getDateList() {
        return date_list;
    }
}
