/*
 * Reads and edits news channel records in the native core. Channels can be listed by a following
 * flag, fetched by id, and updated one field at a time (unread count, following, notify, viewed
 * time) keyed by newsChannelId. getTotalAmountUnread returns a single int. All calls are static
 * natives.
 */
package com.brisatia.repository;

import com.brisatia.domain.NewsChannel;
import com.snapchat.djinni.NativeObjectManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/** Local storage of news channel records, kept by the core. */
public abstract class NewsChannelRepository {
    public static native ArrayList<NewsChannel> findAllByFollowingOrderByWeight(boolean following);

    public static native NewsChannel findByNewsChannelId(long newsChannelId);

    public static native int getTotalAmountUnread();

    public static native void setAmountUnreadByNewsChannelId(long newsChannelId, int amountUnread);

    public static native void setFollowingByNewsChannelId(long newsChannelId, boolean following);

    public static native void setNotifyByNewsChannelId(long newsChannelId, boolean notify);

    public static native void setViewedAtByNewsChannelId(long newsChannelId, Date viewedAt);

    public static final class CppProxy extends NewsChannelRepository
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Throws before anything is stored when native code passes a zero handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
