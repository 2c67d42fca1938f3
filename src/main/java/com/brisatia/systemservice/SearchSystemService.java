package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SearchSystemService {
    public static native SearchSystemServiceGroupedData grouped(String query, int arg1);

    public static native SearchSystemServiceSearchData search(String query, String all, String arg2, int arg3, boolean arg4, int startItem, int maxItems);


    public static final class CppProxy extends SearchSystemService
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
