/*
 * Small helpers: the random request iv, screen size and dp conversion.
 */
package com.game.mobile.utils;

import android.content.Context;

import java.security.SecureRandom;

public class ToolUtil {
    private static final String IV_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Builds sixteen characters from a 62-symbol ASCII alphabet, so the UTF-8 form is exactly the
     * 16 bytes AESUtil needs as an iv. SecureRandom keeps each character unpredictable.
     */
    public static String getHttpIv() {
        StringBuilder sb = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            sb.append(IV_CHARS.charAt(RANDOM.nextInt(IV_CHARS.length())));
        }
        return sb.toString();
    }

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Adds 0.5 before truncating, which rounds to the nearest pixel: 10 dp at density 2.75 is
     * 27.5, giving 28.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
