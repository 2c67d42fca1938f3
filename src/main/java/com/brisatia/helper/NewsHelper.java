/*
 * Native operations on a NewsItem: marking it as a favorite, and marking it viewed under a type
 * string with a sync flag. The class holds only the TYPE_NEWS_SHARE constant and a handle-wrapping
 * CppProxy.
 */
package com.brisatia.helper;

import com.brisatia.domain.NewsItem;
import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/** Static native helpers for news data. */
public abstract class NewsHelper {
    public static final String TYPE_NEWS_SHARE = "news-share";

    public static native void markAsFavorite(NewsItem newsItem);

    /**
     * type and sync reach native code as given; nothing on the Java side checks type against
     * TYPE_NEWS_SHARE or any other value.
     */
    public static native void markAsViewed(NewsItem newsItem, String type, boolean sync);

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
