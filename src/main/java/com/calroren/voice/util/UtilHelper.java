package com.calroren.voice.util;

import android.text.TextUtils;

public class UtilHelper {

    /** The setting (a system property) that points the app at its server. */
    public static final String BASE_URL_PROPERTY = "voice.base.url";
    private static final String DEFAULT_BASE_URL = "https://api.voice-backend.example";

    /**
     * Puts a path relative to the server behind its base URL; a full URL, and a null or empty one
     * (no file), stays as it is.
     */
    public static String makeUrl(String url) {
        if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        String baseUrl = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        return baseUrl + (url.startsWith("/") ? "" : "/") + url;
    }
}
