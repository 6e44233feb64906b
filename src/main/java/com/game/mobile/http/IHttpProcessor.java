/*
 * Runs GET and POST requests, either from a URL and request text or from a handler doing the call.
 */
package com.game.mobile.http;

import com.game.mobile.http.asyn.IdoInBackground;

public interface IHttpProcessor {
    void get(IdoInBackground handler, IHttpCallBack callBack, Class clazz);

    void get(String url, String requestData, IHttpCallBack callBack, Class clazz);

    void post(IdoInBackground handler, IHttpCallBack callBack, Class clazz);

    void post(String url, String requestData, IHttpCallBack callBack, Class clazz);
}
