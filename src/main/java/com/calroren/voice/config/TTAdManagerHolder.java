package com.calroren.voice.config;

import com.bytedance.sdk.openadsdk.TTAdManager;

/** Holds the ad SDK's manager for the whole app. */
public class TTAdManagerHolder {

    /** The reward video slot. */
    public static final String VIDEO_ID = "945000001";

    private static final TTAdManager adManager = new TTAdManager();

    public static TTAdManager get() {
        return adManager;
    }
}
