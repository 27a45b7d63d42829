/*
 * Stand-in for the MSA OAID SDK's SupplierListener: told when an InnerIdSupplier has its answer.
 */
package com.bun.supplier;

public interface SupplierListener {
    void onSupplierResult(boolean isSupported, InnerIdSupplier supplier);
}
