/*
 * Bridge the game's H5 page calls as window.game: pay(json) starts an SDK payment with the
 * GamePayParams in the JSON, submitExtraData(json) stores the role data and marks the player as
 * in game.
 */
package com.game.mobile.ui.activity.pay;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.game.game.sdk.GamePayParams;
import com.game.game.sdk.GameSDK;
import com.game.game.sdk.GameUserExtraData;
import com.game.mobile.info.UserExtraDataManager;
import com.game.mobile.ui.GameSDKUI;
import com.game.mobile.utils.LogUtil;
import com.game.mobile.utils.json.GsonUtil;

public class GameJSInterface {

    private final Activity activity;

    public GameJSInterface(Activity activity, WebView webView) {
        this.activity = activity;
        webView.addJavascriptInterface(this, "game");
    }

    @JavascriptInterface
    public void pay(String json) {
        LogUtil.i("js pay = " + json);
        final GamePayParams gamePayParams = GsonUtil.getInstance().toModel(json, GamePayParams.class);
        // JSON that is no order parses to null and starts nothing
        if (gamePayParams == null) {
            return;
        }
        // JavaScript calls arrive on a WebView thread; the UI work runs on the main thread
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameSDKUI.getInstance().pay(gamePayParams);
            }
        });
    }

    @JavascriptInterface
    public void submitExtraData(String json) {
        LogUtil.i("js submitExtraData = " + json);
        GameUserExtraData extraData = GsonUtil.getInstance().toModel(json, GameUserExtraData.class);
        if (extraData == null) {
            return;
        }
        UserExtraDataManager.getInstance().saveUserExtraData(extraData);
        GameSDK.getInstance().setEnterGame(true);
    }
}
