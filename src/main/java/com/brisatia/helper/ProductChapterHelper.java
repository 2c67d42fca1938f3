/*
 * Native lookups that take a chapter id and a list of ProductChapter objects and return an int
 * index or a title string. Java adds nothing but the JNI declarations and a handle-wrapping
 * CppProxy.
 */
package com.brisatia.helper;

import com.brisatia.domain.ProductChapter;
import com.snapchat.djinni.NativeObjectManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/** Static native helpers for product chapter data. */
public abstract class ProductChapterHelper {
    /**
     * Both lookups receive the list anew on each call; the class keeps no cached copy between
     * calls.
     */
    public static native int getIndexByChapterIdAndList(long chapterId, ArrayList<ProductChapter> chapters);

    public static native String getTitleByChapterIdAndList(long chapterId, ArrayList<ProductChapter> chapters);

    public static final class CppProxy extends ProductChapterHelper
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
