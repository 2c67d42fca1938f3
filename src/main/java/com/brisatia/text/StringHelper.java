/*
 * Exposes decodeUri as a static native call, so decoding runs in native code and callers need no
 * instance. The nested proxy accepts only a nonzero pointer before registering with
 * NativeObjectManager.
 */
package com.brisatia.text;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/** String helpers shared with the core. */
public abstract class StringHelper {
    public static native String decodeUri(String value);

    public static final class CppProxy extends StringHelper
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
