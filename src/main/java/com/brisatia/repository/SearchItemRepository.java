/*
 * Writes search items into the native core through one static insert that returns a long. The
 * CppProxy only holds a registered native handle.
 */
package com.brisatia.repository;

import com.brisatia.domain.SearchItem;
import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/** Local storage of search item records, kept by the core. */
public abstract class SearchItemRepository {
    public static native long insert(SearchItem searchItem);

    public static final class CppProxy extends SearchItemRepository
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Private, so only native code through JNI builds a proxy, and it must pass a nonzero
            // handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
