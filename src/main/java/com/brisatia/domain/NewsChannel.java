package com.brisatia.domain;

import java.util.Date;

public final class NewsChannel {
    final boolean mFollowing;
    final String mIcon;
    final String mName;
    final long mNewsChannelId;
    final String mQuantity;
    final Date mViewedAt;

    public NewsChannel(boolean followingArg,
                       String iconArg,
                       String nameArg,
                       long newsChannelIdArg,
                       String quantityArg,
                       Date viewedAtArg) {
        mFollowing = followingArg;
        mIcon = iconArg;
        mName = nameArg;
        mNewsChannelId = newsChannelIdArg;
        mQuantity = quantityArg;
        mViewedAt = viewedAtArg;
    }

    public boolean getFollowing() {
        return mFollowing;
    }

    public String getIcon() {
        return mIcon;
    }

    public String getName() {
        return mName;
    }

    public long getNewsChannelId() {
        return mNewsChannelId;
    }

    public String getQuantity() {
        return mQuantity;
    }

    public Date getViewedAt() {
        return mViewedAt;
    }

    @Override
    public String toString() {
        return "NewsChannel{" +
                "mFollowing=" + mFollowing +
                ",mIcon=" + mIcon +
                ",mName=" + mName +
                ",mNewsChannelId=" + mNewsChannelId +
                ",mQuantity=" + mQuantity +
                ",mViewedAt=" + mViewedAt +
        "}";
    }
}
