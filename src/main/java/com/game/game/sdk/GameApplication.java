/*
 * Base application of a game using the SDK: hands itself to GameSDK, creates the listeners named in
 * the param APPLICATION_LISTENER and forwards the lifecycle to them and to the ad plugin.
 */
package com.game.game.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.game.mobile.thirdSDK.ADCenter;
import com.game.mobile.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class GameApplication extends Application {
    private final List<GameApplicationListener> listeners = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context base) {
        // The application must be stored in GameSDK before getSDKParams is first called, because
        // that call reads the asset through it and then caches its result for the rest of the
        // process.
        super.attachBaseContext(base);
        GameSDK.getInstance().setApplication(this);
        String names = GameSDK.getInstance().getSDKParams().getString("APPLICATION_LISTENER");
        if (!TextUtils.isEmpty(names)) {
            // Each comma-separated entry is trimmed and built with its no-arg constructor, so
            // "a.B, c.D" yields two listeners in that order.
            for (String name : names.split(",")) {
                try {
                    listeners.add((GameApplicationListener) Class.forName(name.trim()).newInstance());
                } catch (Exception e) {
                    LogUtil.e("create application listener failed: " + name + " " + e);
                }
            }
        }
        for (GameApplicationListener listener : listeners) {
            listener.onProxyAttachBaseContext(base);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        for (GameApplicationListener listener : listeners) {
            listener.onProxyCreate();
        }
        // Listeners run first. The ad plugin is set up only when AD_PLUGIN is given, while
        // ADCenter.onCreate runs either way.
        String plugin = GameSDK.getInstance().getSDKParams().getString("AD_PLUGIN");
        if (!TextUtils.isEmpty(plugin)) {
            ADCenter.initPlugin(plugin);
        }
        ADCenter.onCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (GameApplicationListener listener : listeners) {
            listener.onProxyConfigurationChanged(newConfig);
        }
    }
}
