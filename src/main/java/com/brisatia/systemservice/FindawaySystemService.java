package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class FindawaySystemService {
    public static native FindawaySystemServiceGetLicenceData getLicence(long itemId, String token, boolean arg2);

    public static native FindawaySystemServiceGetSessionData getSession(boolean arg0, String token, boolean arg2);


    public static final class CppProxy extends FindawaySystemService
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
