/*
 * Jackson model of one menu tab; menu_fix_flag and type default to "" when absent, and the other
 * fields default to null.
 */
package com.lorrilix.imt.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** One menu tab of a section. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MenuTabModel {
    public String menu_id;
    public String menu_name;
    public String menu_fix_flag = "";
    public String show_type;
    public String type = "";
}
