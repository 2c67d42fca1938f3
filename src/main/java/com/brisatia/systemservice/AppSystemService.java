/*
 * Offers one static native call, removeTemporaryData, which takes no arguments and returns
 * nothing. The nested CppProxy only stores and registers a nonzero native handle.
 */
package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/** Static native entry points of the app system service. */
public abstract class AppSystemService {
    public static native void removeTemporaryData();

    public static final class CppProxy extends AppSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Construction fails with a RuntimeException on a zero handle, before registration.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
