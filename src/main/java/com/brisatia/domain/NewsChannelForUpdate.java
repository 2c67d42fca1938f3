/*
 * A narrow view of a channel: its id plus the notify flag and weight that NewsChannel also holds.
 * All three are fixed at construction, read through getters and printed by toString.
 */
package com.brisatia.domain;

public final class NewsChannelForUpdate {
    final long mNewsChannelId;
    final boolean mNotify;
    final int mWeight;

    public NewsChannelForUpdate(long newsChannelIdArg,
                                boolean notifyArg,
                                int weightArg) {
        mNewsChannelId = newsChannelIdArg;
        mNotify = notifyArg;
        mWeight = weightArg;
    }

    public long getNewsChannelId() {
        return mNewsChannelId;
    }

    public boolean getNotify() {
        return mNotify;
    }

    public int getWeight() {
        return mWeight;
    }

    @Override
    public String toString() {
        return "NewsChannelForUpdate{" +
                "mNewsChannelId=" + mNewsChannelId +
                ",mNotify=" + mNotify +
                ",mWeight=" + mWeight +
                "}";
    }
}
