/*
 * Two native functions that each derive a long number from a ProductChapter, named for chapter and
 * part numbers. The class holds no Java state. Its CppProxy subclass merely wraps a nonzero native
 * handle registered with NativeObjectManager.
 */
package com.brisatia.helper;

import com.brisatia.domain.ProductChapter;
import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/** Static native helpers for findaway data. */
public abstract class FindawayHelper {
    public static native long getChapterNumber(ProductChapter chapter);

    public static native long getPartNumber(ProductChapter chapter);

    public static final class CppProxy extends FindawayHelper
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
