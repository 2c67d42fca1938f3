/*
 * Looks up and writes download records held by the native core. There are three static finders (by
 * catalog, by catalog and chapter, by news item), an insert that returns a long, and a flag setter
 * keyed by catalog. All are static native calls, so none of them go through the CppProxy.
 */
package com.brisatia.repository;

import com.brisatia.domain.Download;
import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/** Local storage of download records, kept by the core. */
public abstract class DownloadRepository {
    public static native Download findByCatalogId(long catalogId);

    public static native Download findByCatalogIdAndChapterId(long catalogId, long chapterId);

    public static native Download findByNewsItemId(long newsItemId);

    public static native long insert(Download download);

    public static native void setDownloadedByCatalogId(long catalogId, boolean downloaded);

    public static final class CppProxy extends DownloadRepository
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Only native code can reach this private constructor, and it must pass a nonzero
            // handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
