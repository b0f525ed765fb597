package com.lorrilix.imt.utils;

/**
 * App-wide constants sent with content requests.
 */
public class AppConstants {

    public static String catlogue = "565c8c878c86ba151d29b689";

    public static final String SHARE_URL = "https://www.streamapp.example/watch/";
}
