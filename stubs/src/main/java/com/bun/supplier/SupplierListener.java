/*
 * Stand-in for the MSA identifier SDK: the listener type an InnerIdSupplier is given; nothing in the
 * project calls a member of it.
 */
package com.bun.supplier;

public interface SupplierListener {
}
