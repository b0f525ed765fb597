/*
 * Jackson model of one season, Serializable like the TvShowSeasonModel that holds it; numbers are
 * strings and season_image defaults to "".
 */
package com.lorrilix.imt.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/** One season of a show. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TvShowSeasonResultModel implements Serializable {
    public String _id;
    public String code;
    public String season_number;
    public String season_episode;
    public String season_image = "";
}
