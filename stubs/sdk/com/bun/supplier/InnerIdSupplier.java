/*
 * Stand-in for the MSA OAID SDK's InnerIdSupplier: a source of the device's anonymous ids
 * (UDID, OAID, VAID, AAID), as the project's supplier class com.bun.miitmdid.c.d.a implements it.
 */
package com.bun.supplier;

public interface InnerIdSupplier {
    /** True when the id service has answered. */
    boolean a();

    boolean isSupported();

    /** Asks the id service; the answer comes through the listener. */
    void a(SupplierListener supplierListener);

    String getUDID();

    String getOAID();

    String getVAID();

    String getAAID();

    void shutDown();
}
