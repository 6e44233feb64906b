/*
 * Saves the HumeSDK channel into preferences when the proxy application is created; the attach and
 * configuration callbacks do nothing.
 */
package com.game.component.toutiao;

import android.content.Context;
import android.content.res.Configuration;

import com.bytedance.hume.readapk.HumeSDK;
import com.game.game.sdk.GameApplicationListener;
import com.game.game.sdk.GameSDK;
import com.game.mobile.utils.LogUtil;
import com.game.mobile.utils.sp.SpHelperUtil;

public class ApplicationListener implements GameApplicationListener {

    @Override
    public void onProxyCreate() {
        LogUtil.i("ApplicationListener");
        String channel = HumeSDK.getChannel(GameSDK.getInstance().getApplication());
        // The channel is stored under TOUTIAO_CHANNEL in the SpHelperUtil store for the
        // Application, while the HumeSDK version is only logged.
        SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).put("TOUTIAO_CHANNEL", channel);
        LogUtil.i("TOUTIAO_CHANNEL " + channel + "," + HumeSDK.getVersion());
    }

    @Override
    public void onProxyAttachBaseContext(Context base) {

    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {

    }
}
