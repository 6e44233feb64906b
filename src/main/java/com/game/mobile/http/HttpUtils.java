/*
 * Entry point for asynchronous requests; all go through one HttpUrlConnectProcessor.
 */
package com.game.mobile.http;

import com.game.mobile.http.Processor.HttpUrlConnectProcessor;
import com.game.mobile.http.asyn.IdoInBackground;

public class HttpUtils {
    private static HttpUtils instance;
    /**
     * One processor per instance, so with the singleton every request shares it.
     */
    private final IHttpProcessor processor = new HttpUrlConnectProcessor();

    /**
     * Synchronized, so threads calling at the same time get one instance.
     */
    public static synchronized HttpUtils getInstance() {
        if (instance == null) {
            instance = new HttpUtils();
        }
        return instance;
    }

    public void post(String url, String data, IHttpCallBack callBack, Class clazz) {
        processor.post(url, data, callBack, clazz);
    }

    /**
     * For calls that make their own request: the handler does the work and callBack gets its
     * result.
     */
    public void post(IdoInBackground handler, IHttpCallBack callBack, Class clazz) {
        processor.post(handler, callBack, clazz);
    }
}
