/*
 * Performs one blocking HttpURLConnection request and packs the outcome into an HttpCallResult
 * holding a status code, a result string and the request's uri as call type. The request string is
 * encrypted with the caller's iv and written as the POST body; a 200 reply that is a JSON array is
 * decrypted, while failures map to negative codes and localized messages. Stored cookies are sent
 * and Set-Cookie headers saved back after each response, and errorCount lives on the instance, so
 * reusing one object accumulates failures across calls.
 */
package com.game.mobile.http.net;

import android.text.TextUtils;

import com.game.game.sdk.GameSDK;
import com.game.mobile.http.Processor.HttpCallResult;
import com.game.mobile.http.Processor.HttpUrlConnectProcessor;
import com.game.mobile.utils.AESUtil;
import com.game.mobile.utils.LogUtil;
import com.game.mobile.utils.ResUtil;
import com.game.mobile.utils.ToolUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallHttpRequest {

    /**
     * Incremented by every caught failure and cleared by a 200; once above 3, login, config and
     * unknown-host failures report -2 instead of -1.
     */
    private int errorCount;

    /**
     * 获取cookie
     *
     * @throws URISyntaxException
     */
    private String getCookie(String url) throws URISyntaxException {
        // Assumes the default handler is a CookieManager; any other handler, or none, throws and
        // is handled by the generic catch in HttpURLConnontionRequest.
        CookieManager cManager = (CookieManager) CookieManager.getDefault();
        CookieStore cookieJar = cManager.getCookieStore();
        List<HttpCookie> cookies = cookieJar.getCookies();

        StringBuilder str = new StringBuilder();
        for (HttpCookie cookie : cookies) {
            str.append(cookie);
            str.append(";");

        }
        // Drops the trailing separator, so cookies a and b give a;b, and no cookies give an empty
        // header value.
        if (!TextUtils.isEmpty(str.toString()) && str.length() > 0) {
            str = new StringBuilder(str.substring(0, str.length() - 1));
        }
        return str.toString();
    }

    /**
     * 拼接url
     *
     * @return
     */
    public static String[] getIvUrl(String url) {
        // Returns the URL with 1 and a fresh iv appended, plus that iv at index 1 for encryption.
        String iv = ToolUtil.getHttpIv();
        String requesturl = url + "1" + iv;
        return new String[]{requesturl, iv};
    }

    /**
     * 获取type
     *
     * @param requestData
     * @return
     */
    private String getType(String requestData) {
        // Yields the uri member of the request JSON, or an empty string when it is missing or the
        // text is not a JSON object, so the switch below never sees null.
        String s = "";
        try {
            JSONObject jsonObject = new JSONObject(requestData);
            s = jsonObject.optString("uri");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * 是否为数字
     *
     * @param str
     * @return
     */
    public static boolean isInteger(String str) {
        // Optional sign, then any number of digits: 12, -5 and a lone + match, and so does an
        // empty string.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }

    /**
     * 兼容android tls1.2
     */
    private static void trustAllHttpsCertificates() {
        // Runs before every request and resets the process-wide default HTTPS socket factory to a
        // Tls12SocketFactory wrapping a TLS context with default key and trust managers; a failure
        // is only printed and the previous default stays.
        try {
            final SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(new Tls12SocketFactory(sc.getSocketFactory()));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * httpUrlconnnection request
     *
     * @param requestUrl
     * @param requestData
     * @param requestModel
     * @return
     */
    public HttpCallResult HttpURLConnontionRequest(String requestUrl, String requestData, String requestModel, String iv) {
        return HttpURLConnontionRequest(requestUrl, requestData, requestModel, iv, false);
    }

    /**
     * httpUrlconnnection request
     *
     * @param requestUrl
     * @param requestData
     * @param requestModel
     * @param status
     * @return
     */
    public HttpCallResult HttpURLConnontionRequest(String requestUrl, String requestData, String requestModel, String iv, boolean status) {
        LogUtil.i("HttpURLConnontionRequest url>>" + requestUrl);
        HttpCallResult result = new HttpCallResult();
        // Encrypted up front, but only the POST branch writes it; GET puts requestData itself,
        // URL-encoded, into the data query parameter.
        String data = AESUtil.encrypt(requestData, iv);

        HttpURLConnection con = null;
        try {
            trustAllHttpsCertificates();
            if (requestModel.equals(HttpUrlConnectProcessor.GET)) {
                requestUrl = requestUrl + "?data=" + URLEncoder.encode(requestData, "utf-8");
            }
            result.setCallType(getType(requestData));
            con = (HttpURLConnection) (new URL(requestUrl).openConnection());
            con.setDoInput(true);
            con.setDoOutput(requestModel.equals(HttpUrlConnectProcessor.POST));
            con.setRequestMethod(requestModel);
            con.setUseCaches(false);
            con.setRequestProperty("Cookie", getCookie(requestUrl));
            con.setReadTimeout(HttpUrlConnectProcessor.REQUEST_HTTP_TIMEOUT);
            con.setConnectTimeout(HttpUrlConnectProcessor.REQUEST_HTTP_TIMEOUT);
            con.connect();
            if (requestModel.equals(HttpUrlConnectProcessor.POST)) {
                OutputStream outputStream = con.getOutputStream();
                outputStream.write(data.getBytes());
                outputStream.flush();
                outputStream.close();
            }
            int state = con.getResponseCode();
            LogUtil.i("responseCode = " + state + " requestUrl " + requestUrl);
            result.setState(state);
            if (state == HttpURLConnection.HTTP_OK) {
                //重置错误记数
                errorCount = 0;
                InputStream is = con.getInputStream();
                InputStreamReader inpRead = new InputStreamReader(is);
                BufferedReader buffRead = new BufferedReader(inpRead);
                String temp = null;
                StringBuffer sBuffer = new StringBuffer();
                while ((temp = buffRead.readLine()) != null) {
                    sBuffer.append(temp);
                }
                buffRead.close();
                try {
                    // The first two array elements go to AESUtil.decrypt; a body that is not an
                    // array, or has fewer than two elements, raises JSONException and is kept as
                    // raw text.
                    JSONArray array = new JSONArray(sBuffer.toString());
                    result.setResult(AESUtil.decrypt(array.getString(0), array.getString(1)));
                } catch (JSONException e) {
                    // Example: a body of 1001 becomes state 0 with result 1001, which
                    // CommonAsyncTask treats as failure; an empty body matches too.
                    if (isInteger(sBuffer.toString())) {
                        result.setState(0);
                    }
                    result.setResult(sBuffer.toString());
                }
            } else {
                //判断是否有错误信息
                String error = con.getHeaderField("Exception");
                // Non-200 replies may carry a URL-encoded message in an Exception header, decoded
                // here as UTF-8.
                if (!TextUtils.isEmpty(error)) {
                    result.setResult(URLDecoder.decode(error, "utf-8"));
                } else {
                    result.setResult("");
                }
            }
            LogUtil.i("HttpCallResult = " + result.getResult() + "  ");

            con.disconnect();

            // Set-Cookie headers are stored after every completed response, whatever its status.
            Map<String, List<String>> headerFields = con.getHeaderFields();
            putCookie(requestUrl, headerFields);
        } catch (SocketTimeoutException e) {
            errorCount++;
            //记录连接超时得接口
            LogUtil.e("SocketTimeoutException " + getType(requestData));
            String type = getType(requestData);
            // Timeouts on /sdk/config and /login give -1, or -2 after more than three failures on
            // this instance; other calls give 408. Example: the fourth straight timeout on /login
            // makes errorCount 4, so state -2.
            switch (type) {
                case "/sdk/config":
                case "/login":
                    result.setState(-1);
                    if (errorCount > 3) {
                        result.setState(-2);
                    }
                    result.setResult(GameSDK.getInstance().getApplication().getString(ResUtil.getStringId(GameSDK.getInstance().getApplication(), "game_str_contact_service")));
                    break;
                default:
                    result.setState(HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                    result.setResult(GameSDK.getInstance().getApplication().getString(ResUtil.getStringId(GameSDK.getInstance().getApplication(), "game_str_network_error")));
                    break;
            }
            e.printStackTrace();
        } catch (UnknownHostException e) {
            // An unresolvable host gives -1 or -2 with the contact-service text, whatever the uri.
            errorCount++;
            //没有网络
            result.setState(-1);
            if (errorCount > 3) {
                result.setState(-2);
            }
            result.setResult(GameSDK.getInstance().getApplication().getString(ResUtil.getStringId(GameSDK.getInstance().getApplication(), "game_str_contact_service")));
            e.printStackTrace();
        } catch (Exception e) {
            // Any other failure, including a malformed URL or a cookie error, gives -1 with the
            // network error text.
            errorCount++;
            result.setState(-1);
            result.setResult(GameSDK.getInstance().getApplication().getString(ResUtil.getStringId(GameSDK.getInstance().getApplication(), "game_str_network_error")));
            e.printStackTrace();
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return result;
    }


    /**
     * 写cookie
     *
     * @param requestUrl
     * @param header
     * @throws Exception
     */
    public void putCookie(String requestUrl, Map<String, List<String>> header) throws Exception {

        // Copies only the Set-Cookie values, or an empty list when absent, into a new map and lets
        // the CookieManager store them for this URI.
        CookieManager cManager = (CookieManager) CookieHandler.getDefault();

        URI uri = new URI(requestUrl);

        Map<String, List<String>> headers = new HashMap<String, List<String>>();

        List<String> cookies = new ArrayList<String>();
        if (header.get("Set-Cookie") != null) {
            cookies.addAll(header.get("Set-Cookie"));
        }
        headers.put("Set-Cookie", cookies);

        cManager.put(uri, headers);
    }
}
