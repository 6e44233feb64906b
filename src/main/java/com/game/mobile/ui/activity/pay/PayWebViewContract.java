/*
 * Contract of the payment page: the View is a WebView screen that posts the order and closes; the
 * Presenter builds the order, catches the payment-app links and reports the result.
 */
package com.game.mobile.ui.activity.pay;

import android.content.Context;

import com.game.game.sdk.GamePayParams;
import com.game.mobile.ui.activity.BasePresenter;
import com.game.mobile.ui.activity.BaseView;

public interface PayWebViewContract {

    interface View extends BaseView<Presenter> {

        Context getContext();

        void postUrl(String url, byte[] data);

        void finishActivity();

        void showToast(String msg);
    }

    interface Presenter extends BasePresenter {

        void onBackPressed();

        boolean jumpPay(String url);

        void pay(GamePayParams gamePayParams);

        void putCookie();
    }
}
