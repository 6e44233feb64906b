/*
 * Sends the ad proxy's reports to the game server: sdkReport posts the parameter map as one JSON
 * object to BASE_URL and ignores the answer.
 */
package com.galbera.sdk.sdk_core.module.inner;

import com.game.mobile.constant.URLConstant;
import com.game.mobile.http.HttpUtils;
import com.game.mobile.utils.LogUtil;

import org.json.JSONObject;

import java.util.Map;

public class ServerApi {
    private static ServerApi mInstance;

    public static ServerApi getInstance() {
        if (mInstance == null) {
            synchronized (ServerApi.class) {
                if (mInstance == null) {
                    mInstance = new ServerApi();
                }
            }
        }
        return mInstance;
    }

    public void sdkReport(Map<String, String> params) {
        String json = new JSONObject(params).toString();
        LogUtil.i("sdkReport " + json);
        HttpUtils.getInstance().post(URLConstant.BASE_URL, json, null, null);
    }
}
