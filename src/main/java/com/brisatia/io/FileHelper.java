/*
 * File and path utilities backed by native code. Most operations are static native calls that need
 * no instance. The one instance method, setPlatformService, is reached through the FileHelper that
 * shared() returns, and it forwards the app's FileHelperPlatformService to native code. The only
 * subclass here is CppProxy, whose private constructor Java code outside the class can't call.
 */
package com.brisatia.io;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/** File helpers of the core, backed by the platform service the app provides. */
public abstract class FileHelper {
    /**
     * The only instance method; callers reach it through the object shared() returns.
     */
    public abstract void setPlatformService(FileHelperPlatformService platformService);

    public static native FileHelper shared();

    public static native boolean createDir(String path);

    public static native String getExtension(String path);

    public static native String getFilename(String path);

    public static native String getFilenameFromUrl(String url);

    public static native boolean isFile(String path);

    public static native String join(String path1, String path2);

    public static native boolean removeFile(String path);

    public static final class CppProxy extends FileHelper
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

        @Override
        public void setPlatformService(FileHelperPlatformService platformService)
        {
            // This check runs only when Java assertions are enabled; otherwise the call goes
            // straight to native code.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setPlatformService(this.nativeRef, platformService);
        }
        /**
         * Takes the handle explicitly, so the native side knows which wrapped object receives the
         * service.
         */
        private native void native_setPlatformService(long _nativeRef, FileHelperPlatformService platformService);
    }
}
