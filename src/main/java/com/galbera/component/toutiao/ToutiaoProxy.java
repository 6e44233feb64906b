/*
 * Bridges the game SDK's lifecycle and account events to the AppLog SDK and mirrors them to the
 * game server through ServerApi.sdkReport. Each server report is tagged with method "sdk/jrtt" and
 * a type: 1 for init, 2 for register, 3 for login and 4 for pay. initComplete builds the AppLog
 * config from the SDK parameters and sets isOpen, and the register, login and pay hooks do nothing
 * until that has succeeded.
 */
package com.galbera.component.toutiao;

import android.text.TextUtils;

import com.galbera.sdk.sdk_core.module.inner.ServerApi;
import com.game.game.sdk.GameSDK;
import com.game.mobile.info.GameInfo;
import com.game.mobile.model.LoginBean;
import com.game.mobile.thirdSDK.ADProxyAdapter;
import com.game.mobile.utils.LogUtil;
import com.game.mobile.utils.json.GsonUtil;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.bytedance.hume.readapk.HumeSDK;

import java.util.HashMap;
import java.util.Map;

public class ToutiaoProxy extends ADProxyAdapter {
    /**
     * True only after initComplete finds a non-empty app id; it gates the register, login and pay
     * hooks.
     */
    private boolean isOpen;

    public void onCreate() {
        String HUME_CHANNEL = HumeSDK.getChannel(GameSDK.getInstance().getApplication());
        String HUME_VERSION = HumeSDK.getVersion();
        GameInfo.getInstance().setHume_channel(HUME_CHANNEL);
        GameInfo.getInstance().setHume_version(HUME_VERSION);
        LogUtil.i("HUME_CHANNEL: " + HUME_CHANNEL + "    HUME_VERSION: " + HUME_VERSION);
    }

    public void initComplete() {
        // Set first and cleared below when no app id is found, so a failed lookup leaves every
        // event hook disabled.
        isOpen = true;
        // Prefers the AD_TT_ key and falls back to the GAME_TOUTIAO_ key only when the first is
        // null or empty; the same holds for the name, and an empty name is simply left off the
        // config.
        String AppId = GameSDK.getInstance().getSDKParams().getString("AD_TT_APPID");
        if (TextUtils.isEmpty(AppId)) {
            AppId = GameSDK.getInstance().getSDKParams().getString("GAME_TOUTIAO_APPID");
        }
        String AppName = GameSDK.getInstance().getSDKParams().getString("AD_TT_APPNAME");
        if (TextUtils.isEmpty(AppName)) {
            AppName = GameSDK.getInstance().getSDKParams().getString("GAME_TOUTIAO_APPNAME");
        }
        String Channel = GameInfo.getInstance().getChannel();
        // An empty GameInfo channel is replaced with "Default" before it goes into InitConfig.
        if (TextUtils.isEmpty(Channel)) {
            Channel = "Default";
        }
        if (TextUtils.isEmpty(AppId)) {
            isOpen = false;
            LogUtil.i("tt: AppId = " + AppId + "  ;AppName = " + AppName + " " + " ;Channel = " + Channel + "   ;isOpen = " + isOpen);
        } else {
            if (isOpen) {
                LogUtil.i("initComplete success");
                InitConfig config = new InitConfig(AppId, Channel);
                if (!TextUtils.isEmpty(AppName)) {
                    config.setAppName(AppName);
                }
                config.setUriConfig(0);
                // The logger drops every message, so AppLog's output never reaches the game log.
                config.setLogger(new ILogger() {
                    @Override
                    public void log(String s, Throwable throwable) {
                    }
                });
                config.setEnablePlay(true);

                config.setAbEnable(false);
                config.setAutoStart(true);
                config.setAutoActive(true);
                AppLog.init(GameSDK.getInstance().getApplication(), config);
                Map<String, String> Params = new HashMap<>();
                Params.put("method", "sdk/jrtt");
                Params.put("type", "1");
                ServerApi.getInstance().sdkReport(Params);
            }
            LogUtil.i("tt: AppId = " + AppId + "  ;AppName = " + AppName + " " + " ;Channel = " + Channel + "   ;isOpen = " + isOpen);
        }
    }

    public void onRegister(String userId, String userType, boolean isSuccess) {
        if (isOpen) {
            GameReportHelper.onEventRegister(userType, isSuccess);
            Map<String, String> Params = new HashMap<>();
            Params.put("method", "sdk/jrtt");
            Params.put("type", "2");
            ServerApi.getInstance().sdkReport(Params);
            LogUtil.i("setRegister success:");
        }
    }

    public void onLogin(String loginJson) {
        if (isOpen) {
            // loginJson is the login answer as LoginActivity sends it; its user uid is the id, and an
            // empty value (logout) clears it.
            AppLog.setUserUniqueID(TextUtils.isEmpty(loginJson) ? null : GsonUtil.getInstance().toModel(loginJson, LoginBean.class).getUser().getUid());
            Map<String, String> Params = new HashMap<>();
            Params.put("method", "sdk/jrtt");
            Params.put("type", "3");
            ServerApi.getInstance().sdkReport(Params);
            LogUtil.i("setLogin success:");
        }
    }

    public void onPay(String orderId, float money, boolean calBack, boolean success) {
        LogUtil.i("onPay money:" + money);
        if (isOpen) {
            // Example: onPay("A1", 6.5f, ...) sends quantity 1, currency "¥", success true and amount
            // (int)6.5 = 6 to AppLog, while the server report carries order_id "A1" and amount
            // "6.5", so the two can differ by the fractional part.
            GameReportHelper.onEventPurchase(null,
                    null,
                    null,
                    1,
                    null,
                    "¥",
                    true,
                    (int) money);
            Map<String, String> Params = new HashMap<>();
            Params.put("method", "sdk/jrtt");
            Params.put("type", "4");
            Params.put("order_id", orderId);
            Params.put("amount", money + "");
            ServerApi.getInstance().sdkReport(Params);
            LogUtil.i("onPay = success");
        }
    }

    public void onResume() {
        // Resume and pause are forwarded without checking isOpen, using the Activity currently
        // held by GameSDK.
        AppLog.onResume(GameSDK.getInstance().getContext());
    }

    public void onPause() {
        AppLog.onPause(GameSDK.getInstance().getContext());
    }
}
