/*
 * Started after a payment page hands off to the payment app: asks the server for the order's result
 * off the main thread and reports a paid order to ADCenter, then stops.
 */
package com.game.mobile.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.game.mobile.http.Processor.HttpCallResult;
import com.game.mobile.http.net.HttpApi;
import com.game.mobile.thirdSDK.ADCenter;
import com.game.mobile.utils.LogUtil;

import org.json.JSONObject;

public class PayResultWebSocketService extends Service {

    public static void start(Context ctx) {
        ctx.startService(new Intent(ctx, PayResultWebSocketService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A new thread per start, since Android refuses a network call on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpCallResult result = new HttpApi().payResult();
                // Anything but HTTP 200 ends the thread without reporting.
                if (result.getState() != 200) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result.getResult());
                    if (json.optInt("status", -1) == 0) {
                        // A paid order (status 0) is reported with both flags true. A missing
                        // amount reads as NaN from optDouble.
                        ADCenter.onPay(json.optString("order_id"), (float) json.optDouble("amount"), true, true);
                        ADCenter.setRechargeNum(json.optString("num"));
                        // stopSelf is reached only after both reports.
                        stopSelf();
                    }
                } catch (Exception e) {
                    LogUtil.e("pay result: " + e);
                }
            }
        }).start();
        // If the process is killed, the service is not recreated to retry.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }
}
