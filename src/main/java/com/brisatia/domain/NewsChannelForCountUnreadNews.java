/*
 * A narrow view of a channel holding only its id and a viewed-at time, the same pair NewsChannel
 * also holds. Both are set once and returned unchanged.
 */
package com.brisatia.domain;

import java.util.Date;

public final class NewsChannelForCountUnreadNews {
    final long mNewsChannelId;
    /**
     * Nothing here requires a value, so null is kept as given.
     */
    final Date mViewedAt;

    public NewsChannelForCountUnreadNews(long newsChannelIdArg,
                                         Date viewedAtArg) {
        mNewsChannelId = newsChannelIdArg;
        mViewedAt = viewedAtArg;
    }

    public long getNewsChannelId() {
        return mNewsChannelId;
    }

    public Date getViewedAt() {
        return mViewedAt;
    }

    @Override
    public String toString() {
        return "NewsChannelForCountUnreadNews{" +
                "mNewsChannelId=" + mNewsChannelId +
                ",mViewedAt=" + mViewedAt +
                "}";
    }
}
