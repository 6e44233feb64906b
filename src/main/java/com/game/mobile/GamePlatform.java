/*
 * The facade the game calls: init (consent, OAID, server config), login, exit confirmation and the
 * activity lifecycle, forwarded to GameSDKUI and ADCenter.
 */
package com.game.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.game.a350gamesdk.BuildConfig;
import com.game.game.sdk.GameSDK;
import com.game.game.sdk.connect.GameSDKCallBack;
import com.game.mobile.constant.URLConstant;
import com.game.mobile.http.HttpUtils;
import com.game.mobile.http.IHttpCallBack;
import com.game.mobile.http.ReqMsgUtil;
import com.game.mobile.thirdSDK.ADCenter;
import com.game.mobile.thirdSDK.oaid.MiitHelperUtil;
import com.game.mobile.ui.GameSDKUI;
import com.game.mobile.ui.activity.login.ProtocolDialog;
import com.game.mobile.ui.weight.dialog.BaseDialog;
import com.game.mobile.utils.LogUtil;
import com.game.mobile.utils.sp.SpHelperUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

public class GamePlatform {
    private static GamePlatform instance;

    public static GamePlatform getInstance() {
        if (instance == null) {
            instance = new GamePlatform();
        }
        return instance;
    }

    public void gameInitSDK(Activity activity, Bundle bundle, GameSDKCallBack callBack) {
        // Context and callback are stored before anything else, because requestConfig's handlers
        // call getCallBack() without a null check.
        GameSDK.getInstance().setContext(activity);
        GameSDK.getInstance().setCallBack(callBack);
        MiitHelperUtil.init(activity.getApplication(), null);
        // The consent step is skipped when the build hides it or an earlier agreement was saved
        // under agree_protocol. Otherwise config is requested only from the dialog's agree
        // handler.
        if (BuildConfig.HIDE_PROTOCOL || SpHelperUtil.getInstance(activity).get("agree_protocol", false)) {
            requestConfig();
            return;
        }
        new ProtocolDialog(activity, new ProtocolDialog.OnAgreet() {
            @Override
            public void onAgreet() {
                // Saved through the application context, so the next launch takes the direct path
                // above.
                SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).put("agree_protocol", true);
                requestConfig();
            }
        });
    }

    private void requestConfig() {
        // No result class is passed, and the success handler treats bean as the raw response text.
        HttpUtils.getInstance().post(URLConstant.BASE_URL, ReqMsgUtil.getInstance().sdkConfig(), new IHttpCallBack() {
            @Override
            public <T> void onSuccess(String url, T bean) {
                try {
                    JSONObject json = new JSONObject((String) bean);
                    // A missing status reads as -1, so anything but 0 goes to onFailed and init
                    // reports -1.
                    if (json.optInt("status", -1) != 0) {
                        onFailed(url, bean);
                        return;
                    }
                    JSONObject data = json.optJSONObject("data");
                    SpHelperUtil sp = SpHelperUtil.getInstance(GameSDK.getInstance().getApplication());
                    if (data != null) {
                        // Every key of data is copied into preferences as given. For example,
                        // {"status":0,"data":{"qq":"123"}} stores qq = 123.
                        Iterator<String> keys = data.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            sp.put(key, data.get(key));
                        }
                    }
                } catch (Exception e) {
                    // A body that isn't JSON, or a bean that isn't a String, ends here with
                    // onFailed and return, so the steps below run only after a full success.
                    onFailed(url, bean);
                    return;
                }
                // Ad init, the shake manager and onInitResult(0) run in this order, and only once
                // the config is stored.
                ADCenter.initComplete();
                GameSDKUI.getInstance().addShakeManager();
                GameSDK.getInstance().getCallBack().onInitResult(0);
            }

            @Override
            public <T> void onFailed(String url, T bean) {
                LogUtil.e("sdk config failed: " + bean);
                // There is no retry: the game learns of the failure only through this -1.
                GameSDK.getInstance().getCallBack().onInitResult(-1);
            }
        }, null);
    }

    public void gameLogin(Activity activity) {
        GameSDKUI.getInstance().login();
    }

    public void gameExit(Activity activity) {
        // The left button dismisses and calls onExit; the right one only dismisses, so the game
        // keeps running.
        new BaseDialog.CommonBuilder(activity)
                .setContent("确定要退出游戏吗？")
                .setLeftcontent("退出游戏")
                .setLeftListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        GameSDK.getInstance().getCallBack().onExit();
                    }
                })
                .setRightcontent("继续游戏")
                .setRightListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Each of these forwards one activity event to ADCenter alone.
     */
    public void gameOnResume() {
        ADCenter.onResume();
    }

    public void gameOnPause() {
        ADCenter.onPause();
    }

    public void gameOnStop() {
        ADCenter.onStop();
    }

    public void gameOnStart() {
    }

    public void gameOnNewIntent(Intent intent) {
    }

    public void gameOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void gameattachBaseContext(Context context) {
        ADCenter.onAppAttachCreate(context, new HashMap<String, String>());
    }
}
