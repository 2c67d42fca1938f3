package com.brisatia.repository;

import com.brisatia.domain.Download;
import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class DownloadRepository {
    public static native Download findByCatalogId(long catalogId);

    public static native Download findByCatalogIdAndChapterId(long itemId, long currentSubItemId);

    public static native Download findByNewsItemId(long itemId);

    public static native void insert(String downloadModel);

    public static native void setDownloadedByCatalogId(long catalogId, boolean arg1);


    public static final class CppProxy extends DownloadRepository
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
