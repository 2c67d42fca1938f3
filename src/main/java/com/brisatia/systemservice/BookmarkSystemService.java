/*
 * Sends bookmark changes to the native service. add, remove and update each take a LocalBookmark,
 * while updateAll works on a whole catalog given its id, type string and token. Each returns its
 * own data class that wraps a Response, and all are static natives.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.LocalBookmark;
import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/** Static native entry points of the bookmark system service. */
public abstract class BookmarkSystemService {
    public static native BookmarkSystemServiceAddData add(LocalBookmark bookmark);

    public static native BookmarkSystemServiceRemoveData remove(LocalBookmark bookmark);

    public static native BookmarkSystemServiceUpdateData update(LocalBookmark bookmark);

    public static native BookmarkSystemServiceUpdateAllData updateAll(long catalogId, String catalogType, String token);

    public static final class CppProxy extends BookmarkSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Zero means there is no native object, so the proxy refuses it.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
