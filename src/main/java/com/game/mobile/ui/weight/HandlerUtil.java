/*
 * Main-thread Handler that hands every message to a callback, so classes that are no Handler
 * (e.g. FloatManager) can receive delayed messages.
 */
package com.game.mobile.ui.weight;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class HandlerUtil {

    public interface BaseHandlerCallBack {
        void handleMessageBack(Message msg);
    }

    public static class BaseHandler extends Handler {

        private final BaseHandlerCallBack callBack;

        public BaseHandler(BaseHandlerCallBack callBack) {
            super(Looper.getMainLooper());
            this.callBack = callBack;
        }

        @Override
        public void handleMessage(Message msg) {
            callBack.handleMessageBack(msg);
        }
    }
}
