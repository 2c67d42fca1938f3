/*
 * Reads category records from the native core with one static native lookup keyed by categoryId.
 * The nested CppProxy adds nothing callable and only holds a native handle.
 */
package com.brisatia.repository;

import com.brisatia.domain.Category;
import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/** Local storage of category records, kept by the core. */
public abstract class CategoryRepository {
    public static native Category findByCategoryId(long categoryId);

    public static final class CppProxy extends CategoryRepository
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            // Hands the proxy and its handle to NativeObjectManager, which works with the static
            // nativeDestroy below to release the native object.
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
