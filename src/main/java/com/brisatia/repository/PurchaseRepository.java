/*
 * Keeps purchase records in the native core. It offers a list of those not uploaded, a lookup by
 * the String orderId, an insert that returns a long, an uploaded-flag setter keyed by id, and
 * truncate with no arguments. All are static natives, so CppProxy has no behavior beyond its
 * handle.
 */
package com.brisatia.repository;

import com.brisatia.domain.Purchase;
import com.snapchat.djinni.NativeObjectManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/** Local storage of purchase records, kept by the core. */
public abstract class PurchaseRepository {
    public static native ArrayList<Purchase> findAllNotUploaded();

    public static native Purchase findByOrderId(String orderId);

    public static native long insert(Purchase purchase);

    public static native void setUploadedById(long id, boolean uploaded);

    public static native void truncate();

    public static final class CppProxy extends PurchaseRepository
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Zero is refused, so a proxy never exists without a native counterpart.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
