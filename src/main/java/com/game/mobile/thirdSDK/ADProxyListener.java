/*
 * An ad/attribution plugin that ADCenter forwards the game's lifecycle, account and pay events to.
 */
package com.game.mobile.thirdSDK;

import android.content.Context;

import java.util.HashMap;

public interface ADProxyListener {
    void common(String key, String value);

    void initComplete();

    void onAppAttachCreate(Context c, HashMap<String, String> t);

    void onCreate();

    void onDestroy();

    void onLogin(String userId);

    void onPause();

    void onPay(String orderId, float price, boolean calBack, boolean success);

    void onRegister(String userId, String type, boolean calBack);

    void onResume();

    void onStop();

    void setRechargeNum(String num);
}
