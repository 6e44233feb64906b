/*
 * SDK logging under the tag GameSDK, also printed to stdout; SWITCH turns it off.
 */
package com.game.mobile.utils;

import android.util.Log;

public class LogUtil {
    /**
     * The switch is public and mutable. Setting it to false silences all three levels, in logcat
     * and on stdout.
     */
    public static boolean SWITCH = true;
    private static final String TAG = "GameSDK";

    public static void i(String msg) {
        if (SWITCH) {
            // String.valueOf turns a null message into "null", because android.util.Log rejects a
            // null message.
            Log.i(TAG, String.valueOf(msg));
            System.out.println(TAG + " I: " + msg);
        }
    }

    public static void d(String msg) {
        if (SWITCH) {
            Log.d(TAG, String.valueOf(msg));
            System.out.println(TAG + " D: " + msg);
        }
    }

    public static void e(String msg) {
        if (SWITCH) {
            Log.e(TAG, String.valueOf(msg));
            System.out.println(TAG + " E: " + msg);
        }
    }
}
