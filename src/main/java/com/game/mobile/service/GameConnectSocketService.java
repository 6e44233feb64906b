/*
 * Bound service kept bound while a player is logged in; bound at login and unbound at logout.
 */
package com.game.mobile.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import com.game.mobile.utils.LogUtil;

public class GameConnectSocketService extends Service {
    /**
     * A plain Binder with no methods: binding only keeps the service alive, and no calls pass
     * through it.
     */
    private final IBinder binder = new Binder();

    public static void bindService(Context ctx, ServiceConnection conn) {
        // BIND_AUTO_CREATE starts the service if it isn't running.
        ctx.bindService(new Intent(ctx, GameConnectSocketService.class), conn, Context.BIND_AUTO_CREATE);
    }

    public static void unbindService(Context ctx, ServiceConnection conn) {
        try {
            // Android throws when conn isn't bound, as on a second unbind; that is logged instead.
            // conn must be the object used to bind.
            ctx.unbindService(conn);
        } catch (Exception e) {
            LogUtil.e("unbindService: " + e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
