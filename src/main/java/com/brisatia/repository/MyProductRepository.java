package com.brisatia.repository;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class MyProductRepository {
    public static native boolean findWithProductByCatalogIdAndListId(long itemId, String getListId);

    public static native boolean hasByCatalogIdAndListId(long catalogId, long myProductListId);

    public static native void search(String myProductListId);

    public static native void setDownloadedByCatalogId(long catalogId, boolean arg1);


    public static final class CppProxy extends MyProductRepository
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
