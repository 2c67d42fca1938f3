/*
 * Fetches the category list through one static native call, getList, which takes no arguments and
 * returns a CategorySystemServiceGetListData that pairs a Response with the categories. The
 * CppProxy holds only a handle.
 */
package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/** Static native entry points of the category system service. */
public abstract class CategorySystemService {
    public static native CategorySystemServiceGetListData getList();

    public static final class CppProxy extends CategorySystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            // Registration happens only after the handle has passed the zero check.
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
