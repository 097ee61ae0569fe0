package com.midatec.app.util;

import android.content.Context;

/**
 * Network checks for the web views; the Wi-Fi test is the one VideoUtils makes.
 */
public final class WifiUtils {
    private WifiUtils() {
    }

    public static boolean isWifi(Context context) {
        return VideoUtils.isWifi(context);
    }
}
