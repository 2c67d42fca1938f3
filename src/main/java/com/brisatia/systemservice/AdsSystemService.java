/*
 * Calls the native ads service statically. getInfo takes type, platform and token strings and
 * returns an AdsSystemServiceGetInfoData that pairs a Response with a URL string. The CppProxy
 * only holds a handle.
 */
package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/** Static native entry points of the ads system service. */
public abstract class AdsSystemService {
    public static native AdsSystemServiceGetInfoData getInfo(String type, String platform, String token);

    public static final class CppProxy extends AdsSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            // Links the proxy to its handle in NativeObjectManager.
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
