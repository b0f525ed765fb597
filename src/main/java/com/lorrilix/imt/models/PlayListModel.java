/*
 * Jackson model of one playlist; name defaults to "", so getName gives "" when the reply omits it.
 */
package com.lorrilix.imt.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** A user playlist. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PlayListModel {
    public String _id;
    public String name = "";

    public String getName() {
        return name;
    }
}
