/*
 * Payment page: a WebView that posts the encrypted order built by PayWebViewPresenter and hands
 * every link it opens to presenter.jumpPay, which starts the payment app for alipays:// and
 * weixin:// links. Back reports the cancel through the presenter and closes the page.
 */
package com.game.mobile.ui.activity.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.game.game.sdk.GamePayParams;
import com.game.mobile.ui.activity.BaseActvity;
import com.game.mobile.utils.ToastUtil2;

/**
 * presenter.pay is called right after the presenter is constructed, so this relies on the
 * PayWebViewPresenter constructor registering itself through setPresenter.
 */
public class PayWebViewActivity extends BaseActvity implements PayWebViewContract.View {

    private static final String KEY_PAY_PARAMS = "pay_params";

    private WebView webView;
    private PayWebViewContract.Presenter presenter;

    public static void start(Activity activity, GamePayParams gamePayParams) {
        Intent intent = new Intent(activity, PayWebViewActivity.class);
        intent.putExtra(KEY_PAY_PARAMS, gamePayParams);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        // JavaScript and DOM storage are turned on for the scripts of the payment page that the
        // posted order loads.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the link itself, and returning
                // false lets it load. Both overloads send the link to jumpPay, because the String
                // form is the one called on older platforms and the WebResourceRequest form on
                // newer ones.
                return presenter.jumpPay(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return presenter.jumpPay(request.getUrl().toString());
            }
        });
        setContentView(webView);

        // The order arrives as the Serializable extra that start put into the intent.
        GamePayParams gamePayParams = (GamePayParams) getIntent().getSerializableExtra(KEY_PAY_PARAMS);
        new PayWebViewPresenter(this);
        presenter.pay(gamePayParams);
    }

    @Override
    public void setPresenter(PayWebViewContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void postUrl(String url, byte[] data) {
        webView.postUrl(url, data);
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void showToast(String msg) {
        ToastUtil2.show(this, msg);
    }

    @Override
    public void onBackPressed() {
        // The cancel is reported first, then the page closes through finish instead of
        // super.onBackPressed, so the WebView's own history is never walked back.
        presenter.onBackPressed();
        finish();
    }
}
