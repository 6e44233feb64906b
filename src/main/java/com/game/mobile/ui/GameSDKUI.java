/*
 * Routes the game's UI requests to screens and overlays, always through the current activity held
 * by GameSDK. Login, payment and user-center calls start activities, and payment is first gated on
 * real-name state kept in shared preferences. Float view calls go to FloatManager, and a shake
 * listener toggles that view while the player is logged in. Logout clears login flags, stored
 * preferences, the float view and the socket service binding. Most entry points first check that
 * the activity exists and is not finishing.
 */
package com.game.mobile.ui;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.game.game.sdk.GamePayParams;
import com.game.game.sdk.GameSDK;
import com.game.mobile.constant.URLConstant;
import com.game.mobile.http.HttpUtils;
import com.game.mobile.service.GameConnectSocketService;
import com.game.mobile.thirdSDK.ADCenter;
import com.game.mobile.ui.activity.login.LoginActivity;
import com.game.mobile.ui.activity.pay.PayWebViewActivity;
import com.game.mobile.ui.activity.usercenter.UserCenterActivity;
import com.game.mobile.ui.floatView.FloatManager;
import com.game.mobile.ui.weight.pop.GameRealNamePop;
import com.game.mobile.utils.LogUtil;
import com.game.mobile.utils.ShakeManager;
import com.game.mobile.utils.sp.SpHelperUtil;

public class GameSDKUI {

    /**
     * Created on the first getInstance call and then shared by every caller.
     */
    private static GameSDKUI instance;

    public static GameSDKUI getInstance() {
        if (instance == null) {
            instance = new GameSDKUI();
        }
        return instance;
    }

    public void login() {
        // Starting an activity from a finishing or absent context would fail, so login is silently
        // skipped in that case.
        if (GameSDK.getInstance().getContext() != null && !GameSDK.getInstance().getContext().isFinishing()) {
            LoginActivity.start(GameSDK.getInstance().getContext());
        }

    }

    public void pay(GamePayParams gamePayParams) {

        // Either the stored popup flag or a missing "adult" value means real-name verification
        // must happen before any payment.
        boolean isShowRealNamePop = SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).get("is_show_realname_pop", false);
        String isAdult = SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).get("adult", "");

        LogUtil.i("请先实名验证" + isAdult + isShowRealNamePop);

        if (isShowRealNamePop || TextUtils.isEmpty(isAdult)) {
            // The static popup reference acts as a guard, so repeated pay calls show at most one
            // popup; the payment request itself is dropped, not queued.
            if (GameRealNamePop.gameRealNamePop == null)
                new GameRealNamePop(GameSDK.getInstance().getContext()).showPopupWindow();

            return;
        }
        if (GameSDK.getInstance().getContext() != null && !GameSDK.getInstance().getContext().isFinishing()) {


            PayWebViewActivity.start(GameSDK.getInstance().getContext(), gamePayParams);
        }
    }

    /**
     * position picks the user-center page; customerService passes 2 and account passes 0.
     */
    public void jumpUserCenter(int position) {
        UserCenterActivity.start(GameSDK.getInstance().getContext(), position);

    }

    public void customerService() {
        UserCenterActivity.start(GameSDK.getInstance().getContext(), 2);

    }

    public void account() {
        UserCenterActivity.start(GameSDK.getInstance().getContext(), 0);

    }

    public void showFloatView() {

        FloatManager.getInstance(GameSDK.getInstance().getContext()).show();
    }

    public void hideFloatView() {
        if (GameSDK.getInstance().getContext() != null) {
            FloatManager.getInstance(GameSDK.getInstance().getContext()).hide();
        }
    }

    /**
     * The whole logout is skipped when there is no current context.
     */
    public void logout() {
        if (GameSDK.getInstance().getContext() != null) {
            HttpUtils.getInstance().post(URLConstant.BASE_URL + "login/logout?", "",
                    null, null);
            GameSDK.getInstance().setLogin(false);
            GameSDK.getInstance().setEnterGame(false);
            ADCenter.onLogin(null);
            // Clearing auto-login and uid means the next launch starts from a logged-out state
            // instead of restoring this account.
            SpHelperUtil.getInstance(GameSDK.getInstance().getContext()).put("next_auto_login", false);
            SpHelperUtil.getInstance(GameSDK.getInstance().getContext()).put("uid", "");
            GameSDK.getInstance().onLogout();
            // Hides the float view here because its own null check has already passed above, then
            // drops the socket service binding last.
            hideFloatView();
            GameConnectSocketService.unbindService(GameSDK.getInstance().getContext(), GameSDK.getInstance().getServiceConnection());
        }
    }

    /**
     * 震动app，打开悬浮窗
     */
    public void addShakeManager() {
        ShakeManager shakeManager = new ShakeManager(GameSDK.getInstance().getContext());
        shakeManager.setShakeListener(new ShakeManager.ShakeListener() {
            @Override
            public void onShake(boolean showOrHide) {

                // Shakes before login are ignored, so the float view can only appear for a
                // logged-in player.
                if(!GameSDK.getInstance().isLogin()){
                    return;
                }
                if (showOrHide) {
                    GameSDKUI.this.showFloatView();
                } else {
                    GameSDKUI.this.hideFloatView();
                }

            }
        });
    }

    public void jumpRedPacket() {
        // The cast fails unless the current context is a FragmentActivity; any such failure is
        // caught and printed, and no dialog appears.
        try {
            CommonFragmentDialog dialog = CommonFragmentDialog.newInstance("http://www.baidu.com");
            dialog.show(((FragmentActivity) GameSDK.getInstance().getContext()).getSupportFragmentManager(), "");
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

}
