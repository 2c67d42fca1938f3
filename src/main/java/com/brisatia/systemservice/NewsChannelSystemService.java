/*
 * Counts unread news per channel in native code. The caller passes a list of
 * NewsChannelForCountUnreadNews entries and a token, and gets back a Response with a list of
 * NewsChannel objects.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.NewsChannelForCountUnreadNews;
import com.snapchat.djinni.NativeObjectManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/** Static native entry points of the news channel system service. */
public abstract class NewsChannelSystemService {
    public static native NewsChannelSystemServiceGetCountUnreadNewsData getCountUnreadNews(ArrayList<NewsChannelForCountUnreadNews> list, String token);

    public static final class CppProxy extends NewsChannelSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle throws before NativeObjectManager sees it.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        /**
         * Static and given only the long handle, so it needs no proxy instance to run.
         */
        public static native void nativeDestroy(long nativeRef);
    }
}
