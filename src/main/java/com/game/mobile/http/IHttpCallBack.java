/*
 * Result of an asynchronous request, delivered on the main thread; bean is the model or the raw text.
 */
package com.game.mobile.http;

public interface IHttpCallBack {
    <T> void onSuccess(String url, T bean);

    <T> void onFailed(String url, T bean);
}
