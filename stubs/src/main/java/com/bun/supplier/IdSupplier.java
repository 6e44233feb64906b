/*
 * Stand-in for the MSA identifier SDK: what a supplier hands out, the three advertising ids.
 */
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();
}
