/*
 * Reaches chapter records held by the native core. It can look a chapter up by chapterId, find the
 * first chapter of a catalog that matches a downloaded flag (with a reverse switch on the sequence
 * order), and set the downloaded flag. The calls are static natives and need no CppProxy instance.
 */
package com.brisatia.repository;

import com.brisatia.domain.MyProductChapter;
import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/** Local storage of my product chapter records, kept by the core. */
public abstract class MyProductChapterRepository {
    public static native MyProductChapter findByChapterId(long chapterId);

    public static native MyProductChapter findFirstByCatalogIdAndDownloadedOrderBySequence(long catalogId, boolean downloaded, boolean reverse);

    public static native void setDownloadedByChapterId(long chapterId, boolean downloaded);

    public static final class CppProxy extends MyProductChapterRepository
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            // Stored only after the zero check has passed, so the final field is always nonzero.
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
