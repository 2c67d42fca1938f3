/*
 * Three static native lookups for radio data, each returning its own result class that pairs a
 * Response with the payload. The nested proxy is created only with a nonzero pointer and
 * registered with djinni's NativeObjectManager; nativeDestroy is the static hook that takes that
 * pointer back.
 */
package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/** Static native entry points of the radio system service. */
public abstract class RadioSystemService {
    public static native RadioSystemServiceGetCategoriesData getCategories();

    public static native RadioSystemServiceGetChannelData getChannelById(long radioChannelId);

    public static native RadioSystemServiceGetChannelsByCategoryData getChannelsByCategory(long categoryId);

    public static final class CppProxy extends RadioSystemService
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
