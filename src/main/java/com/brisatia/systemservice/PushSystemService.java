/*
 * Exposes push token registration as a static native method, so callers need no instance; the
 * result arrives as a PushSystemServiceRegisterTokenData.
 */
package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/** Static native entry points of the push system service. */
public abstract class PushSystemService {
    public static native PushSystemServiceRegisterTokenData registerToken(String pushToken, String token);

    public static final class CppProxy extends PushSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero pointer is rejected before it can be registered, so every proxy that exists
            // holds a nonzero native reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
