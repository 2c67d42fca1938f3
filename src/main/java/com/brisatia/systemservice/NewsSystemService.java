/*
 * Reads news from native code: one item by id, a page of a channel's items with a token, or a page
 * of search results for a query. Both list calls page with an int start and limit. Each call
 * returns a holder with a Response and the item or list.
 */
package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/** Static native entry points of the news system service. */
public abstract class NewsSystemService {
    public static native NewsSystemServiceGetByNewsItemIdData getByNewsItemId(long newsItemId);

    public static native NewsSystemServiceGetListByChannelIdData getListByChannelId(long newsChannelId, int start, int limit, String token);

    public static native NewsSystemServiceSearchData search(String query, int start, int limit);

    public static final class CppProxy extends NewsSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Zero is refused before registration, so no empty handle is ever registered.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
