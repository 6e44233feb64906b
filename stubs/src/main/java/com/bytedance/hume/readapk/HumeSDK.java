/*
 * Stand-in for the ad SDK's channel reader (HumeSDK): the channel comes from the system property
 * "hume.channel" ("" when unset) instead of the installed APK.
 */
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {

    public static String getChannel(Context context) {
        return System.getProperty("hume.channel", "");
    }

    public static String getVersion() {
        return "1.0.0";
    }
}
