package com.lorrilix.imt.models;

/** Generic asset reply holder. */
public class AssetResponseModel {
}
