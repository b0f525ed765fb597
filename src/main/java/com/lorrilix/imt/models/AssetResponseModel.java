package com.lorrilix.imt.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** Generic asset reply holder. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AssetResponseModel {
}
