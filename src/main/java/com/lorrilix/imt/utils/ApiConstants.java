package com.lorrilix.imt.utils;

/**
 * Backend addresses. The base URL is a setting: the system property {@code imt.base.url}
 * (tests and the start example point it at the server they run on this machine).
 */
public class ApiConstants {

    public static final String BASE_URL_PROPERTY = "imt.base.url";

    public static String getBaseUrl() {
        String url = System.getProperty(BASE_URL_PROPERTY, "http://localhost:8080/");
        return url.endsWith("/") ? url : url + "/";
    }

    public enum API_ADDRESS {
        URL("content"),
        CATEGORY("category"),
        LIVE_TV_TABS("menutabs"),
        GET_EPG("epg"),
        TVSHOW("tvshow"),
        SEASON("season"),
        PLAYLIST("playlist"),
        REMINDER("reminder"),
        UPDATE_PROFILE("profile"),
        ALLVOUCHERS("vouchers"),
        ADDVOUCHERS("addvouchers"),
        GETPACKS("packs"),
        PURCHASE_URL("purchase"),
        COUPON_URL("coupon"),
        SEND_OTP("sendotp"),
        VERIFY_OTP("verifyotp"),
        STREAM_URL("stream"),
        CHANNELS("channels"),
        FILTERS("filters"),
        ACTIVATION_CODE("activationcode");

        public final String path;

        API_ADDRESS(String path) {
            this.path = path;
        }
    }
}
