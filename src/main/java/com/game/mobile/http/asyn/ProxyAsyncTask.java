/*
 * A CommonAsyncTask whose background work is the given handler instead of its own request, so the
 * result handling on the main thread is shared.
 */
package com.game.mobile.http.asyn;

import com.game.mobile.http.IHttpCallBack;
import com.game.mobile.http.Processor.HttpCallResult;

public class ProxyAsyncTask extends CommonAsyncTask {
    private final IdoInBackground handler;

    public ProxyAsyncTask(IdoInBackground handler, IHttpCallBack callBack, Class clazz, String method) {
        super("", null, method, callBack, clazz);
        this.handler = handler;
    }

    @Override
    protected HttpCallResult doInBackground(Void... params) {
        return handler.doInBackground();
    }
}
