package com.brisatia.helper;

import com.brisatia.domain.NewsItem;
import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class NewsHelper {
    public static native void markAsFavorite(NewsItem arg0);

    public static native void markAsViewed(NewsItem arg0, String TYPE_NEWS_SHARE, boolean arg2);


    public static final class CppProxy extends NewsHelper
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
