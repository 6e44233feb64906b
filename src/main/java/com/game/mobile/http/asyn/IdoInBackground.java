/*
 * A request run off the main thread by ProxyAsyncTask, returning its HttpCallResult.
 */
package com.game.mobile.http.asyn;

import com.game.mobile.http.Processor.HttpCallResult;

public interface IdoInBackground {
    HttpCallResult doInBackground();
}
