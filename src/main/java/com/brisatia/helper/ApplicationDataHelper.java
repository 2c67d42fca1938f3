/*
 * Static JNI entry points to read and set a kids-mode flag. Both methods are native and the class
 * keeps no Java field, so the flag lives wherever the native code keeps it. The CppProxy subclass
 * only wraps a native handle and adds no instance methods.
 */
package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/** Static native helpers for application data data. */
public abstract class ApplicationDataHelper {
    public static native boolean isKidsMode();

    public static native void setKidsMode(boolean kidsMode);

    public static final class CppProxy extends ApplicationDataHelper
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * A zero handle is refused before registration.
         */
        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
