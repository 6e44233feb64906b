/*
 * Stand-in for the MSA identifier SDK: InitSdk answers the listener at once, on the calling thread,
 * with a supported LocalIdSupplier and returns 0 (success).
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;

public class MdidSdkHelper {

    public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        listener.OnSupport(true, new LocalIdSupplier(context));
        return 0;
    }
}
