/*
 * Implements InnerIdSupplier around the Context it is given. The constructor stores that Context,
 * and every other member is declared native, so the JVM runs their bodies from a loaded native
 * library. @Keep on each member, from the support annotations, keeps these exact names through
 * code shrinking. Native lookup needs those names because it binds by class and member name.
 */
package com.bun.miitmdid.c.d;

import android.content.Context;
import android.support.annotation.Keep;

import com.bun.supplier.InnerIdSupplier;
import com.bun.supplier.SupplierListener;

@Keep
public class a implements InnerIdSupplier {
    @Keep
    private Context a;
    @Keep
    private SupplierListener f;
    @Keep
    private boolean e = false;

    /**
     * These three start as empty strings, not null.
     */
    @Keep
    private String b = "";
    @Keep
    private String c = "";
    @Keep
    private String d = "";

    @Keep
    public a(Context a) {
        this.a = a;
    }

    @Keep
    static native Context access$14000(a supplier);

    @Keep
    static native String access$14100(a supplier, String value);

    @Keep
    private native void b();

    @Keep
    static native void access$14200(a supplier);

    @Override
    @Keep
    public native boolean a();

    @Override
    @Keep
    public native boolean isSupported();

    @Override
    @Keep
    public native void a(SupplierListener supplierListener);

    @Override
    @Keep
    public native String getUDID();

    @Override
    @Keep
    public native String getOAID();

    @Override
    @Keep
    public native String getVAID();

    @Override
    @Keep
    public native String getAAID();

    @Override
    @Keep
    public native void shutDown();
}
