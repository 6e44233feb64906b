/*
 * Dispatches GET and POST calls onto one shared background pool, either as a ProxyAsyncTask built
 * from an IdoInBackground handler or as a CommonAsyncTask built from a URL and request string.
 * Creating an instance installs the process-wide cookie manager that CallHttpRequest reads and
 * writes, so one should exist before the first request.
 */
package com.game.mobile.http.Processor;

import com.game.mobile.http.IHttpCallBack;
import com.game.mobile.http.IHttpProcessor;
import com.game.mobile.http.asyn.CommonAsyncTask;
import com.game.mobile.http.asyn.IdoInBackground;
import com.game.mobile.http.asyn.ProxyAsyncTask;
import com.game.mobile.utils.LogUtil;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpUrlConnectProcessor implements IHttpProcessor {
    public static final String POST = "POST";
    public static final String GET = "GET";
    /**
     * Milliseconds; CallHttpRequest uses this 10000 for both the connect timeout and the read
     * timeout.
     */
    public static final int REQUEST_HTTP_TIMEOUT = 10 * 1000;


    /**
     * Replaces any earlier default CookieHandler for the whole process; CallHttpRequest casts the
     * default back to CookieManager, so without it every request ends in the generic error branch.
     */
    public HttpUrlConnectProcessor() {
        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(cookieManager);
    }

    @Override
    public void get(IdoInBackground handler, IHttpCallBack callBack, Class clazz) {
        ProxyAsyncTask task = new ProxyAsyncTask(handler, callBack, clazz, GET);
        task.executeOnExecutor(threadPool);
    }

    @Override
    public void get(String url, String requestData, IHttpCallBack callBack, Class clazz) {
        CommonAsyncTask task = new CommonAsyncTask(url, requestData, GET, callBack, clazz);
        task.executeOnExecutor(threadPool);
    }

    @Override
    public void post(IdoInBackground handler, IHttpCallBack callBack, Class clazz) {
        LogUtil.i("post ----1");
        ProxyAsyncTask task = new ProxyAsyncTask(handler, callBack, clazz, POST);
        task.executeOnExecutor(threadPool);

    }

    @Override
    public void post(String url, String requestData, IHttpCallBack callBack, Class clazz) {
        LogUtil.i("post ----2");
        CommonAsyncTask task = new CommonAsyncTask(url, requestData, POST, callBack, clazz);
        task.executeOnExecutor(threadPool);

    }

    //多线程
    private static Executor threadPool = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            String name = "httptaskthread #" + mCount.getAndIncrement();
            LogUtil.i(name);
            return new Thread(r, name);
        }
    });
}
