/*
 * Asks the OAID library's supplier for the device OAID and passes it to the callback given at
 * construction. The value arrives later through the listener registered in fetchOaid, not as a
 * return value.
 */
package com.melvilia.gamesdk.common.util;

import android.content.Context;

import com.bun.miitmdid.core.JLibrary;
import com.bun.supplier.InnerIdSupplier;
import com.bun.supplier.SupplierListener;

/**
 * 获取 OAID：向 OAID SDK（JLibrary.InitEntry 之后）的 supplier 询问，
 * 把得到的 OAID 交给回调（设备不支持时为空串）。
 */
public class OaidHelper {

    public interface OaidCallback {
        void onOaid(String oaid);
    }

    private final OaidCallback callback;

    public OaidHelper(OaidCallback callback) {
        this.callback = callback;
    }

    public void fetchOaid(Context context) {
        InnerIdSupplier supplier = JLibrary.getSupplier();
        supplier.a(new SupplierListener() {
            @Override
            public void onSupplierResult(boolean isSupported, InnerIdSupplier idSupplier) {
                // Unsupported devices and a null OAID both reach the callback as an empty string.
                String oaid = isSupported ? idSupplier.getOAID() : "";
                // The supplier is shut down as soon as the value is read, even when no callback is
                // set.
                idSupplier.shutDown();
                if (callback != null) {
                    callback.onOaid(oaid == null ? "" : oaid);
                }
            }
        });
    }
}
