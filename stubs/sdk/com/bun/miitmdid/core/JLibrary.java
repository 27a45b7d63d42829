/*
 * Stand-in for the MSA OAID SDK's JLibrary (its entry point, which loads the SDK's native library
 * and picks the id supplier for the device's maker). Neither can be had here: InitEntry keeps the
 * application context and sets up the supplier of a device without an id service (NoIdSupplier).
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.InnerIdSupplier;
import com.bun.supplier.NoIdSupplier;

public class JLibrary {

    private static Context context;
    private static InnerIdSupplier supplier;

    public static synchronized void InitEntry(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (supplier == null) {
            supplier = new NoIdSupplier();
        }
    }

    /** The device's id supplier; null before InitEntry. */
    public static synchronized InnerIdSupplier getSupplier() {
        return supplier;
    }
}
