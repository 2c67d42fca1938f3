/*
 * One native factory, createWithData, builds a SearchItem from a type and a term. The SearchItem's
 * id and creation date are not parameters, so they are set on the native side.
 */
package com.brisatia.helper;

import com.brisatia.domain.SearchItem;
import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/** Static native helpers for search item data. */
public abstract class SearchItemHelper {
    public static native SearchItem createWithData(String type, String term);

    public static final class CppProxy extends SearchItemHelper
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
