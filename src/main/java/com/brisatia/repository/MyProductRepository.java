/*
 * Queries product records in the native core. A lookup and an existence test are keyed by both
 * catalogId and listId, a search is driven by a MyProductSearchOptions object and returns an
 * ArrayList, and a downloaded-flag setter is keyed by catalogId alone. All of it is static native
 * code; CppProxy just wraps a handle.
 */
package com.brisatia.repository;

import com.brisatia.domain.MyProduct;
import com.brisatia.domain.MyProductSearchOptions;
import com.snapchat.djinni.NativeObjectManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/** Local storage of my product records, kept by the core. */
public abstract class MyProductRepository {
    public static native MyProduct findWithProductByCatalogIdAndListId(long catalogId, long listId);

    public static native boolean hasByCatalogIdAndListId(long catalogId, long listId);

    public static native ArrayList<MyProduct> search(MyProductSearchOptions options);

    public static native void setDownloadedByCatalogId(long catalogId, boolean downloaded);

    public static final class CppProxy extends MyProductRepository
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle throws here, before the field is set or registration occurs.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
