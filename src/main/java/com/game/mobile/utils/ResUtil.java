/*
 * Looks up resource ids by name in the app's package.
 */
package com.game.mobile.utils;

import android.content.Context;

/**
 * Every getter resolves names with getIdentifier in the running app's package, so the resources
 * must be packaged into that app. An unknown name gives 0 rather than an exception.
 */
public class ResUtil {

    public static int getLayoutId(Context context, String name) {
        return getResId(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getResId(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getResId(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getResId(context, name, "drawable");
    }

    public static int getAnimId(Context context, String name) {
        return getResId(context, name, "anim");
    }

    public static int getStringArrayId(Context context, String name) {
        // The "array" type covers string arrays and the other typed arrays declared under
        // res/values.
        return getResId(context, name, "array");
    }

    private static int getResId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
