/*
 * Stand-in for the MSA identifier SDK: the device's id supplier. Each id is a name-based UUID of
 * its kind, Settings.Secure.ANDROID_ID and the package name, so it is stable per device and app.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;

import com.bun.supplier.IdSupplier;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class LocalIdSupplier implements IdSupplier {
    private final String seed;

    public LocalIdSupplier(Context context) {
        seed = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + context.getPackageName();
    }

    private String id(String kind) {
        return UUID.nameUUIDFromBytes((kind + ":" + seed).getBytes(StandardCharsets.UTF_8)).toString();
    }

    @Override
    public String getOAID() {
        return id("oaid");
    }

    @Override
    public String getVAID() {
        return id("vaid");
    }

    @Override
    public String getAAID() {
        return id("aaid");
    }
}
