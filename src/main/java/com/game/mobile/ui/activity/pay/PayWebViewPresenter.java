package com.game.mobile.ui.activity.pay;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.game.game.sdk.GamePayParams;
import com.game.game.sdk.GameSDK;
import com.game.mobile.constant.URLConstant;
import com.game.mobile.http.ReqMsgUtil;
import com.game.mobile.http.net.CallHttpRequest;
import com.game.mobile.service.PayResultWebSocketService;
import com.game.mobile.utils.AESUtil;
import com.game.mobile.utils.IsInstallApp;
import com.game.mobile.utils.LogUtil;
import com.game.mobile.utils.ResUtil;
import com.game.mobile.utils.sp.SpHelperUtil;

import java.net.CookieHandler;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayWebViewPresenter implements PayWebViewContract.Presenter {

    private PayWebViewContract.View view;
    /**
     * Set only by pay(GamePayParams), and read by putCookie to find the WebView cookies of the
     * order page.
     */
    private String url;

    public PayWebViewPresenter(PayWebViewContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void onBackPressed() {
        // Reports result code 33 to the SDK; nothing else is released or closed here.
        GameSDK.getInstance().onResult(33, "pay  cancel");
    }

    private void pay(String url) {
        // Cookies are copied before the activity finishes, so the order_id from the WebView
        // session is already saved when the page is left.
        putCookie();
        PayResultWebSocketService.start(GameSDK.getInstance().getContext());
        Intent orderIntent = new Intent(Intent.ACTION_VIEW);
        orderIntent.setData(Uri.parse(url));
        view.getContext().startActivity(orderIntent);
        // The page closes and code 48 is reported as soon as the intent is sent, not when the
        // external payment settles.
        view.finishActivity();
        GameSDK.getInstance().onResult(48, "pay complete");
    }

    @Override
    public boolean jumpPay(String url) {
        LogUtil.i("jump = " + url);
        try {
            // Only these two schemes return true, telling the caller the link was handled. The
            // install check only shows a toast, and the link is launched anyway. Any other scheme,
            // or an exception such as a null url, returns false.
            if (url.startsWith("alipays://")) {
                if (!IsInstallApp.checkAliPayInstalled(view.getContext()))
                    view.showToast(GameSDK.getInstance().getContext().getString(ResUtil.getStringId(GameSDK.getInstance().getContext(), "game_str_you_have_not_installed_alipay")));
                pay(url);
                return true;
            } else if (url.startsWith("weixin://")) {
                if (!IsInstallApp.isWeixinAvilible(view.getContext()))
                    view.showToast(view.getContext().getString(ResUtil.getStringId(view.getContext(), "game_str_you_have_not_installed_weChat")));
                pay(url);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void start() {

    }

    @Override
    public void pay(GamePayParams gamePayParams) {
        String[] urls = CallHttpRequest.getIvUrl(URLConstant.BASE_URL);
        String name = SpHelperUtil.getInstance(view.getContext()).get("last_username", "");
        String postMsg = ReqMsgUtil.getInstance().pay(name, gamePayParams.getPrice(), gamePayParams.getExtension(), gamePayParams.getServerId(), gamePayParams.getRoleName(), gamePayParams.getProductName(), gamePayParams.getRoleId());
        LogUtil.i("reqMsg " + postMsg);
        // urls[0] is where the order is posted and urls[1] is the encryption key. The bytes of the
        // encrypted string form the POST body.
        String msg = AESUtil.encrypt(postMsg, urls[1]);
        url = urls[0];
        view.postUrl(urls[0], msg.getBytes());
    }

    @Override
    public void putCookie() {
        try {
            String cookieString = CookieManager.getInstance().getCookie(url);
            // WebView returns all cookies as one "a=1; b=2" string, so splitting on ';' gives
            // "a=1" and " b=2". Each piece is stored untrimmed.
            String[] cookies = cookieString.split(";");
            java.net.CookieManager msCookieManager = (java.net.CookieManager) CookieHandler.getDefault();
            URI webUri = new URI(URLConstant.BASE_URL);
            Map<String, List<String>> maps = new HashMap<>();
            List<String> list = new ArrayList<>();
            // 保存传递的cookies
            for (String cookie : cookies) {
                if (!TextUtils.isEmpty(cookie)) {
                    list.add(cookie);
                    // For a piece " order_id=123", removing the prefix and trimming stores "123".
                    if (cookie.contains("order_id=")){
                        SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).put("order_id",cookie.replaceAll("order_id=", "").trim());
                        LogUtil.i("putCookie cookies =  " + cookie.replaceAll("order_id=", ""));
                    }
                }
            }
            maps.put("Set-Cookie", list);
            // Every piece is registered under BASE_URL as if it came in Set-Cookie headers. If
            // there is no cookie string, or the default handler is not a java.net.CookieManager,
            // an exception is thrown and swallowed below.
            msCookieManager.put(webUri, maps);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
