/*
 * Stand-in for the MSA identifier SDK: the supplier interface a vendor implementation fills in
 * (the members com.bun.miitmdid.c.d.a implements).
 */
package com.bun.supplier;

public interface InnerIdSupplier extends IdSupplier {
    boolean a();

    void a(SupplierListener listener);

    void shutDown();

    boolean isSupported();

    String getUDID();
}
