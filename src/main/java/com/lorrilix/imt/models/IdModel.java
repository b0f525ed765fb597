/*
 * Holds the string under the "$id" key; it is Serializable, so serializable models that hold it,
 * such as ChannelModel, can include it.
 */
package com.lorrilix.imt.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/** Mongo-style id object: {"$id": "..."}. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IdModel implements Serializable {
    public String $id;
}
