/*
 * Exposes bookmark storage in the native core through static native calls: lookups by catalog, by
 * id and by upload state, plus insert, removal and a notes update. No instance is needed to call
 * them. The nested CppProxy only wraps a native handle and has no queries of its own.
 */
package com.brisatia.repository;

import com.brisatia.domain.LocalBookmark;
import com.snapchat.djinni.NativeObjectManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/** Local storage of bookmark records, kept by the core. */
public abstract class BookmarkRepository {
    public static native ArrayList<LocalBookmark> findAllByCatalogIdOrderByBookmarkedAt(long catalogId, boolean ascending);

    public static native LocalBookmark findById(long id);

    public static native LocalBookmark findFirstNotUploaded();

    public static native long insert(LocalBookmark bookmark);

    public static native void removeById(long id);

    public static native void setNotesById(long id, String notes);

    public static final class CppProxy extends BookmarkRepository
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused, so every proxy points at a native object.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
