/*
 * Reads and updates news item records stored by the native core: a full list, a lookup and an
 * existence test keyed by newsItemId, and a setter for the downloaded flag. Every call is a static
 * native method, and the CppProxy only carries a native handle.
 */
package com.brisatia.repository;

import com.brisatia.domain.MyNewsItem;
import com.snapchat.djinni.NativeObjectManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/** Local storage of my news item records, kept by the core. */
public abstract class MyNewsItemRepository {
    public static native ArrayList<MyNewsItem> findAllOrderByCreatedAtDesc();

    public static native MyNewsItem findByNewsItemId(long newsItemId);

    public static native boolean hasByNewsItemId(long newsItemId);

    public static native void setDownloadedByNewsItemId(long newsItemId, boolean downloaded);

    public static final class CppProxy extends MyNewsItemRepository
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Rejects a zero handle with a RuntimeException before registration happens.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
