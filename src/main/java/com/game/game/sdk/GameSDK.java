/*
 * Holds the SDK's shared state: the application, the game's current activity, the game callback,
 * login flags and the SDK params read once from the asset game_sdk_config.properties.
 */
package com.game.game.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.game.game.sdk.connect.GameSDKCallBack;
import com.game.mobile.constant.URLConstant;
import com.game.mobile.utils.LogUtil;
import com.game.mobile.utils.sp.SpHelperUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class GameSDK {
    private static GameSDK instance;
    private Application application;
    private Activity context;
    /**
     * Filled once by getSDKParams and never reread; null until that first call.
     */
    private Bundle sdkParams;
    private GameSDKCallBack callBack;
    private boolean login;
    private boolean enterGame;
    private ServiceConnection serviceConnection;

    public static GameSDK getInstance() {
        if (instance == null) {
            instance = new GameSDK();
        }
        return instance;
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public Activity getContext() {
        return context;
    }

    public void setContext(Activity context) {
        this.context = context;
    }

    /**
     * The first call loads the properties, and every later call returns the same Bundle. If
     * application is still null at that point, the NullPointerException from getAssets is caught
     * with the read error, so the Bundle stays empty for good; setApplication must come first.
     */
    public Bundle getSDKParams() {
        if (sdkParams == null) {
            sdkParams = new Bundle();
            Properties properties = new Properties();
            try (InputStream is = application.getAssets().open("game_sdk_config.properties")) {
                properties.load(new InputStreamReader(is, "UTF-8"));
            } catch (Exception e) {
                LogUtil.e("read game_sdk_config.properties failed: " + e);
            }
            for (String key : properties.stringPropertyNames()) {
                String value = properties.getProperty(key).trim();
                // Only the exact texts true and false become booleans. So TEST=true must be read
                // with getBoolean, and getString on it gives null, while True or 1001 stay
                // strings.
                if ("true".equals(value) || "false".equals(value)) {
                    sdkParams.putBoolean(key, Boolean.parseBoolean(value));
                } else {
                    sdkParams.putString(key, value);
                }
            }
            String mainUrl = sdkParams.getString("MAIN_URL");
            // As a side effect, a non-empty MAIN_URL replaces the shared base URL, so requests
            // made after this call go to it and requests made before it go to the build's default.
            if (!TextUtils.isEmpty(mainUrl)) {
                URLConstant.BASE_URL = mainUrl;
            }
        }
        return sdkParams;
    }

    public String getCurrChannel() {
        String channel = getSDKParams().getString("CHANNEL");
        // Returns empty rather than null when CHANNEL is missing or was stored as a boolean.
        return channel == null ? "" : channel;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public boolean isLogin() {
        return login;
    }

    public void setEnterGame(boolean enterGame) {
        this.enterGame = enterGame;
    }

    public boolean isEnterGame() {
        return enterGame;
    }

    public String getSDKUserID() {
        // Read from preferences on each call, under the same uid key that ReqMsgUtil sends; empty
        // when nothing is stored.
        return SpHelperUtil.getInstance(application).get("uid", "");
    }

    public ServiceConnection getServiceConnection() {
        // Created once and reused, because unbinding needs the very connection object that was
        // bound.
        if (serviceConnection == null) {
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    LogUtil.i("onServiceConnected " + name);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    LogUtil.i("onServiceDisconnected " + name);
                }
            };
        }
        return serviceConnection;
    }

    public void setCallBack(GameSDKCallBack callBack) {
        this.callBack = callBack;
    }

    public GameSDKCallBack getCallBack() {
        return callBack;
    }

    /**
     * Reports logout with code 0, and does nothing when no callback is set.
     */
    public void onLogout() {
        if (callBack != null) {
            callBack.onLogoutResult(0);
        }
    }

    /**
     * msg is only logged. code goes to onPayResult, and nothing is sent when no callback is set.
     */
    public void onResult(int code, String msg) {
        LogUtil.i("onResult " + code + " " + msg);
        if (callBack != null) {
            callBack.onPayResult(code);
        }
    }
}
