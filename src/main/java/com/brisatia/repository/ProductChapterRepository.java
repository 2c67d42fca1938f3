/*
 * Lists a catalog's chapters from the native core as ArrayLists, either all of them or only those
 * that match a downloaded flag, with the ascending flag passed through for the sequence order.
 * Both queries are static natives, and the CppProxy holds only a nonzero native handle.
 */
package com.brisatia.repository;

import com.brisatia.domain.ProductChapter;
import com.snapchat.djinni.NativeObjectManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/** Local storage of product chapter records, kept by the core. */
public abstract class ProductChapterRepository {
    public static native ArrayList<ProductChapter> findAllByCatalogIdAndDownloadedOrderBySequence(long catalogId, boolean downloaded, boolean ascending);

    public static native ArrayList<ProductChapter> findAllByCatalogIdOrderBySequence(long catalogId, boolean ascending);

    public static final class CppProxy extends ProductChapterRepository
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        /**
         * Takes the handle as an argument, since a static method cannot read nativeRef.
         */
        public static native void nativeDestroy(long nativeRef);
    }
}
