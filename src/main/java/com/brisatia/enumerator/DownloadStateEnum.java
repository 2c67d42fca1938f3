package com.brisatia.enumerator;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class DownloadStateEnum {
    public static final String DOWNLOADED = "downloaded";
    public static final String DOWNLOADED_PARTIAL = "downloaded-partial";
    public static final String DOWNLOADING = "downloading";
    public static final String ERROR = "error";
    public static final String NOT_ON_QUEUE = "not-on-queue";
    public static final String ON_QUEUE = "on-queue";
    public static final String PROCESSING = "processing";


    public static final class CppProxy extends DownloadStateEnum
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
