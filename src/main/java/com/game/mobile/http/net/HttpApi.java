/*
 * Synchronous calls to the SDK's base URL: each method builds a request message with ReqMsgUtil,
 * attaches a fresh iv through getIvUrl and POSTs it with the inherited HttpURLConnontionRequest,
 * returning the HttpCallResult directly. Each call blocks its thread for up to the connect and
 * read timeouts, and failures counted on one HttpApi instance carry over to its later calls.
 */
package com.game.mobile.http.net;

import com.game.mobile.constant.URLConstant;
import com.game.mobile.http.Processor.HttpCallResult;
import com.game.mobile.http.Processor.HttpUrlConnectProcessor;
import com.game.mobile.http.ReqMsgUtil;

public class HttpApi extends CallHttpRequest {

    /**
     * 用户注册
     *
     * @param name
     * @param pwd
     * @return
     */
    public HttpCallResult register(String name, String pwd) {
        String[] ivUrl = getIvUrl(URLConstant.BASE_URL);
        // Only name and password are supplied; the other four register arguments go as empty
        // strings.
        String mMsg = ReqMsgUtil.getInstance().register(name, pwd, "", "", "", "");
        return HttpURLConnontionRequest(ivUrl[0], mMsg, HttpUrlConnectProcessor.POST, ivUrl[1]);

    }

    /**
     * 用户登录
     *
     * @param name
     * @param pwd
     * @return
     */
    public HttpCallResult login(String name, String pwd) {
        String[] ivUrl = getIvUrl(URLConstant.BASE_URL);
        String loginMsg = ReqMsgUtil.getInstance().login(name, pwd);
        return HttpURLConnontionRequest(ivUrl[0], loginMsg, HttpUrlConnectProcessor.POST, ivUrl[1]);
    }

    /**
     * 支付结果查询
     *
     * @param
     * @return
     */
    public HttpCallResult payResult() {
        // As in every method here, index 0 is the URL sent to and index 1 the iv that encrypts the
        // message.
        String[] ivUrl = getIvUrl(URLConstant.BASE_URL);
        String mMsg = ReqMsgUtil.getInstance().payResultQuery();
        return HttpURLConnontionRequest(ivUrl[0], mMsg, HttpUrlConnectProcessor.POST, ivUrl[1]);
    }

    /**
     * 验证码
     *
     * @param phone
     * @return
     */
    public HttpCallResult getPhoneCode(String phone) {
        String[] ivUrl = getIvUrl(URLConstant.BASE_URL);
        String mMsg = ReqMsgUtil.getInstance().getPhoneCode(phone);
        return HttpURLConnontionRequest(ivUrl[0], mMsg, HttpUrlConnectProcessor.POST, ivUrl[1]);

    }

    /**
     * 获取图标json
     *
     * @return
     */
    public HttpCallResult geticon() {
        String[] ivUrl = getIvUrl(URLConstant.BASE_URL);
        String mMsg = ReqMsgUtil.getInstance().geticon();
        return HttpURLConnontionRequest(ivUrl[0], mMsg, HttpUrlConnectProcessor.POST, ivUrl[1]);


    }

    /**
     * SDKerror
     *
     * @param name
     * @param message
     * @return
     */
    public HttpCallResult putError(String name, String message) {
        // Reports an SDK error by name and message along the same POST path.
        String[] ivUrl = getIvUrl(URLConstant.BASE_URL);
        String mMsg = ReqMsgUtil.getInstance().putSDKError(name, message);
        return HttpURLConnontionRequest(ivUrl[0], mMsg, HttpUrlConnectProcessor.POST, ivUrl[1]);
    }

    /**
     * @param requestUrl
     * @param requestData
     * @return
     */
    public HttpCallResult request(String requestUrl, String requestData) {
        // Here the caller picks the URL and the request string; its uri member, if any, decides
        // how a timeout is reported.
        String[] ivUrl = getIvUrl(requestUrl);
        return HttpURLConnontionRequest(ivUrl[0], requestData, HttpUrlConnectProcessor.POST, ivUrl[1]);
    }
}
