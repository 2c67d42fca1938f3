/*
 * Native decryption of EPUB data. The byte array, a flag for whether it is compressed and a key
 * string go to native code, which returns a byte array. The Java side keeps no state and performs
 * no checks.
 */
package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/** Static native helpers for security data. */
public abstract class SecurityHelper {
    public static native byte[] decryptEpubData(byte[] data, boolean compressed, String key);

    public static final class CppProxy extends SecurityHelper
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
