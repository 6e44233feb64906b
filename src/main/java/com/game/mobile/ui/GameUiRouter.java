/*
 * Routes the game's UI requests to the login, payment and user-center activities and to the
 * floating window, always using GameSDK's current activity. A payment is sent to the pay activity
 * only once the stored real-name state allows it; otherwise the real-name popup appears. Logout
 * resets the server session, GameSDK flags, the ad login report, saved preferences, the floating
 * window and the socket service binding, in that order.
 */
package com.game.mobile.ui;

import android.text.TextUtils;

import com.game.game.sdk.GamePayParams;
import com.game.game.sdk.GameSDK;
import com.game.mobile.constant.URLConstant;
import com.game.mobile.http.HttpUtils;
import com.game.mobile.service.GameConnectSocketService;
import com.game.mobile.thirdSDK.ADCenter;
import com.game.mobile.ui.floatView.FloatManager;
import com.game.mobile.ui.activity.login.LoginActivity;
import com.game.mobile.ui.activity.pay.PayWebViewActivity;
import com.game.mobile.ui.activity.usercenter.UserCenterActivity;
import com.game.mobile.ui.weight.pop.GameRealNamePop;
import com.game.mobile.utils.LogUtil;
import com.game.mobile.utils.sp.SpHelperUtil;

public class GameUiRouter {

    private static GameUiRouter instance;

    /**
     * Created on the first getInstance call and then shared by every caller.
     */
    public static GameUiRouter getInstance() {
        if (instance == null) {
            instance = new GameUiRouter();
        }
        return instance;
    }


    public void showLogin() {
        // An activity that is absent or finishing cannot start another, so login is skipped in
        // that case.
        if (GameSDK.getInstance().getContext() != null && !GameSDK.getInstance().getContext().isFinishing()) {
            LoginActivity.start(GameSDK.getInstance().getContext());
        }
    }

    public void pay(GamePayParams gamePayParams) {

        boolean isShowRealNamePop = SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).get("is_show_realname_pop", false);
        String isAdult = SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).get("adult", "");

        LogUtil.i("请先实名验证" + isAdult + isShowRealNamePop);

        // A set popup flag or an empty "adult" preference blocks payment. The popup is shown only
        // when none is already open, and the method returns without paying.
        if (isShowRealNamePop || TextUtils.isEmpty(isAdult)) {
            if (GameRealNamePop.gameRealNamePop == null)
                new GameRealNamePop(GameSDK.getInstance().getContext()).showPopupWindow();

            return;
        }


        if (GameSDK.getInstance().getContext() != null && !GameSDK.getInstance().getContext().isFinishing()) {
            PayWebViewActivity.start(GameSDK.getInstance().getContext(), gamePayParams);
        }


    }

    /**
     * fragmentType selects the user-center page; account passes 0.
     */
    public void jumpUserCenter(int fragmentType) {
        UserCenterActivity.start(GameSDK.getInstance().getContext(),fragmentType);
    }

    public void account() {

        UserCenterActivity.start(GameSDK.getInstance().getContext(),0);
    }

    public void showFloatView() {

        FloatManager.getInstance(GameSDK.getInstance().getContext()).show();
    }

    public void hideFloatView() {
        if (GameSDK.getInstance().getContext()!=null){
            FloatManager.getInstance(GameSDK.getInstance().getContext()).hide();
        }
    }

    public void logout() {
        // Without a context nothing is cleared, so a logout before any activity exists leaves
        // every flag as it was.
        if (GameSDK.getInstance().getContext()!=null){
            HttpUtils.getInstance().post(URLConstant.BASE_URL+"login/logout?","",
                    null,null);
            GameSDK.getInstance().setLogin(false);
            GameSDK.getInstance().setEnterGame(false);
            ADCenter.onLogin(null);
            // Disabling auto-login and clearing uid keep the next launch from restoring this
            // account.
            SpHelperUtil.getInstance(GameSDK.getInstance().getContext()).put("next_auto_login",false);
            SpHelperUtil.getInstance(GameSDK.getInstance().getContext()).put("uid","");
            GameSDK.getInstance().onLogout();
            hideFloatView();
            GameConnectSocketService.unbindService(GameSDK.getInstance().getContext(),GameSDK.getInstance().getServiceConnection());
        }
    }
}
