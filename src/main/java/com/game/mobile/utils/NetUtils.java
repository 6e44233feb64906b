/*
 * The device's carrier name and current network type, "" when unknown.
 */
package com.game.mobile.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.game.game.sdk.GameSDK;

public class NetUtils {

    /**
     * Reads the operator name through the SDK's Application. Any Throwable along the way yields
     * "", and so does a null name.
     */
    public static String getCurrentCarrierType() {
        try {
            TelephonyManager tm = (TelephonyManager) GameSDK.getInstance().getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            String name = tm.getNetworkOperatorName();
            return name == null ? "" : name;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Returns "" when no network is active or connected, "WIFI" for Wi-Fi, and otherwise the
     * platform's type name, such as "MOBILE". Errors also yield "".
     */
    public static String getNetworkType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) GameSDK.getInstance().getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "";
            }
            return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : info.getTypeName();
        } catch (Throwable e) {
            return "";
        }
    }
}
