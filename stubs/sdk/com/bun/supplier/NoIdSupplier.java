/*
 * Stand-in for the MSA OAID SDK's device-specific id supplier (the vendor's id service, reached
 * through the SDK's native library, which cannot be had here). It reports what a device without
 * an id service reports: not supported, every id empty.
 */
package com.bun.supplier;

public class NoIdSupplier implements InnerIdSupplier {

    private boolean answered;

    @Override
    public synchronized boolean a() {
        return answered;
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public void a(SupplierListener supplierListener) {
        synchronized (this) {
            answered = true;
        }
        if (supplierListener != null) {
            supplierListener.onSupplierResult(isSupported(), this);
        }
    }

    @Override
    public String getUDID() {
        return "";
    }

    @Override
    public String getOAID() {
        return "";
    }

    @Override
    public String getVAID() {
        return "";
    }

    @Override
    public String getAAID() {
        return "";
    }

    @Override
    public synchronized void shutDown() {
        answered = false;
    }
}
