/*
 * The server's base URL; GameSDK replaces it with the param MAIN_URL when that is set.
 */
package com.game.mobile.constant;

import com.game.a350gamesdk.BuildConfig;

public class URLConstant {
    public static String BASE_URL = BuildConfig.MAIN_URL;
}
