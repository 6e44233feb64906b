/*
 * Runs one encrypted HTTP request off the main thread and turns the outcome into IHttpCallBack
 * calls. The constructor appends a fresh iv to the URL, doInBackground hands URL, data, method and
 * that same iv to CallHttpRequest, and onPostExecute, on the main thread, picks success or failure
 * by the returned status, optionally converting the body to modelClazz with GsonUtil.
 */
package com.game.mobile.http.asyn;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.game.game.sdk.GameSDK;
import com.game.mobile.http.IHttpCallBack;
import com.game.mobile.http.Processor.HttpCallResult;
import com.game.mobile.http.net.CallHttpRequest;
import com.game.mobile.utils.ToolUtil;
import com.game.mobile.utils.json.GsonUtil;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: CommonAsyncTask
 * @Description: httpUrlconn处理
 */
public class CommonAsyncTask extends AsyncTask<Void, Void, HttpCallResult> {
    /**
     * One request object for all tasks, so its error count carries across requests.
     */
    private static final CallHttpRequest callHttpRequest = new CallHttpRequest();
    private IHttpCallBack iCallBack;
    private String requestUrl;
    private String requestData;
    private Class modelClazz;
    private String requestModel;

    /**
     * Set by getIv during construction and reused in doInBackground, so the iv in the URL matches
     * the one passed for encryption.
     */
    private String iv;

    public CommonAsyncTask(String url, String requestData, String requestModel, IHttpCallBack callBack, Class clazz) {
        requestUrl = getIv(url);
        this.requestData = requestData;
        this.iCallBack = callBack;
        this.requestModel = requestModel;
        modelClazz = clazz;
    }


    /**
     * Example: for url U and iv V the request goes to U followed by 1 and V.
     */
    private String getIv(String url) {
        iv = ToolUtil.getHttpIv();
        url = url + "1" + iv;
        return url;
    }


    private String getType(String requestData) {
        String s = "";
        try {
            JSONObject jsonObject = new JSONObject(requestData);
            s = jsonObject.optString("uri");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    @Override
    protected HttpCallResult doInBackground(Void... params) {
        return callHttpRequest.HttpURLConnontionRequest(requestUrl, requestData, requestModel,iv);
    }

    @Override
    protected void onPostExecute(HttpCallResult result) {
        super.onPostExecute(result);
        // A null result or a null callback means no callback fires.
        if (result != null && iCallBack != null) {
            // Only HTTP 200 counts as success; status 0, which CallHttpRequest sets for a bare
            // numeric body, falls into the failure branch.
            if (result.getState() == HttpURLConnection.HTTP_OK) {
                try {
                    if (!TextUtils.isEmpty(result.getResult())) {
                        if (modelClazz == null) {
                            iCallBack.onSuccess(result.getCallType(), result.getResult());
                        } else {
                            iCallBack.onSuccess(result.getCallType(), GsonUtil.getInstance().toModel(result.getResult(), modelClazz));
                        }
                    } else {
                        iCallBack.onFailed(result.getCallType(), result.getResult());
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    iCallBack.onFailed(result.getCallType(), result.getResult());
                }
            } else {
                // -2 marks repeated connection failures; its text is also shown as a short Toast
                // before onFailed.
                if (result.getState() == -2) {
                    Toast.makeText(GameSDK.getInstance().getContext(), result.getResult(), Toast.LENGTH_SHORT).show();
                }
                try {
                    if (!TextUtils.isEmpty(result.getResult())) {
                        // The model when the text parses as one, else the text itself.
                        Object bean = GsonUtil.getInstance().toModel(result.getResult(), modelClazz);
                        iCallBack.onFailed(result.getCallType(), bean != null ? bean : result.getResult());
                    } else {
                        iCallBack.onFailed(result.getCallType(), result.getResult());
                    }
                } catch (Throwable e) {
                    iCallBack.onFailed(result.getCallType(), result.getResult());
                }
            }


        }

    }


}
