/*
 * ADProxyListener with empty bodies, so a plugin overrides only the events it reports.
 */
package com.game.mobile.thirdSDK;

import android.content.Context;

import java.util.HashMap;

/**
 * Abstract though it has no abstract method, so only a subclass can be built. A method added to
 * ADProxyListener must get a body here too, or every subclass must implement it.
 */
public abstract class ADProxyAdapter implements ADProxyListener {
    @Override
    public void common(String key, String value) {
    }

    @Override
    public void initComplete() {
    }

    @Override
    public void onAppAttachCreate(Context c, HashMap<String, String> t) {
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onLogin(String userId) {
    }

    @Override
    public void onPause() {
    }

    /**
     * PayResultWebSocketService calls this with both calBack and success true.
     */
    @Override
    public void onPay(String orderId, float price, boolean calBack, boolean success) {
    }

    @Override
    public void onRegister(String userId, String type, boolean calBack) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void setRechargeNum(String num) {
    }
}
