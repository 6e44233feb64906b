/*
 * The SDK's preferences in one SharedPreferences file "game_sdk": booleans and ints kept as such,
 * every other value as its string.
 */
package com.game.mobile.utils.sp;

import android.content.Context;
import android.content.SharedPreferences;

public class SpHelperUtil {
    private static SpHelperUtil instance;
    private final Context context;
    private final SharedPreferences sp;

    private SpHelperUtil(Context context) {
        this.context = context;
        sp = context.getSharedPreferences("game_sdk", Context.MODE_PRIVATE);
    }

    /**
     * The instance is keyed on the application context. If a different one is passed, as with a
     * new Application, the helper is rebuilt on that context's file.
     */
    public static synchronized SpHelperUtil getInstance(Context ctx) {
        Context app = ctx.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new SpHelperUtil(app);
        }
        return instance;
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            // Other types, Long included, are stored in string form, so they must be read back
            // with a String default. Passing null to putString removes the key.
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        editor.apply();
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key, T def) {
        try {
            if (def instanceof Boolean) {
                return (T) Boolean.valueOf(sp.getBoolean(key, (Boolean) def));
            } else if (def instanceof Integer) {
                return (T) Integer.valueOf(sp.getInt(key, (Integer) def));
            }
            return (T) sp.getString(key, (String) def);
        } catch (ClassCastException e) {
            return def;
        }
    }
}
