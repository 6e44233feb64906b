/*
 * Stand-in for the MSA identifier SDK: receives the support flag and the supplier from InitSdk.
 */
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
