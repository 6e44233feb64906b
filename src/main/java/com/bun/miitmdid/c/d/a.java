/*
 * Implements InnerIdSupplier with every interface method declared native. The Java side only keeps
 * the Context given to the constructor in field a, and leaves identifier lookups, the support
 * check and listener handling to native code.
 */
package com.bun.miitmdid.c.d;

import android.content.Context;
import android.support.annotation.Keep;

import com.bun.supplier.InnerIdSupplier;
import com.bun.supplier.SupplierListener;

// Class, field and method names are bound by the native implementation.
@Keep
public class a implements InnerIdSupplier {
    /**
     * Apart from a, no Java code here reads or writes these fields, so they keep their initial
     * values on the Java side.
     */
    @Keep
    private boolean e = false;
    @Keep
    private String b = "";
    @Keep
    private String c = "";
    @Keep
    private String d = "";
    @Keep
    private SupplierListener f;
    @Keep
    private Context a;

    @Keep
    private native void b();

    @Keep
    public a(Context context) {
        this.a = context;
    }

    /**
     * These static native helpers take the instance as an explicit argument instead of acting on
     * this.
     */
    @Keep
    static native Context access$3800(a supplier);

    @Keep
    static native String access$4200(a supplier, String value);

    @Keep
    static native void access$4800(a supplier);

    @Override
    @Keep
    public native boolean a();

    @Override
    @Keep
    public native void a(SupplierListener listener);

    @Override
    @Keep
    public native void shutDown();

    @Override
    @Keep
    public native boolean isSupported();

    @Override
    @Keep
    public native String getOAID();

    @Override
    @Keep
    public native String getAAID();

    @Override
    @Keep
    public native String getVAID();

    @Override
    @Keep
    public native String getUDID();
}
