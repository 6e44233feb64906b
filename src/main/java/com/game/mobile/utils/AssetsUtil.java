/*
 * Reads an asset file as text or as a bitmap.
 */
package com.game.mobile.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AssetsUtil {

    /**
     * Copies the asset through a 4 KB buffer and decodes it as UTF-8. A missing asset or a read
     * error gives the empty string, not null.
     */
    public static String getString(Context context, String name) {
        try (InputStream is = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns null when the asset can't be opened. BitmapFactory also returns null for data it
     * can't decode, so callers must check.
     */
    public static Bitmap getBitmap(Context context, String name) {
        try (InputStream is = context.getAssets().open(name)) {
            return BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            return null;
        }
    }
}
