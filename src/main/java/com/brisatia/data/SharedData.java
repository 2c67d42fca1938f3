/*
 * Java side of the core's shared storage: shared() returns the instance native code provides, and
 * setPlatformService gives it the app's SharedDataPlatformService. CppProxy forwards the call with
 * its native handle, on the same pattern as ApplicationCore.CppProxy.
 */
package com.brisatia.data;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/** Shared storage of the core, backed by the platform service the app provides. */
public abstract class SharedData {
    public abstract void setPlatformService(SharedDataPlatformService platformService);

    public static native SharedData shared();

    public static final class CppProxy extends SharedData
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused before registration.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            // Ties the native object's release to this proxy through NativeObjectManager.
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);

        @Override
        public void setPlatformService(SharedDataPlatformService platformService)
        {
            // Only checked when Java assertions are enabled.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setPlatformService(this.nativeRef, platformService);
        }
        private native void native_setPlatformService(long _nativeRef, SharedDataPlatformService platformService);
    }
}
