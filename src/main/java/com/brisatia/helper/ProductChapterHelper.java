package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ProductChapterHelper {
    public static native ArrayList<String> getIndexByChapterIdAndList(long chapterId, ArrayList<String> chapters);

    public static native void getTitleByChapterIdAndList(long chapterId, ArrayList<String> chapters);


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
