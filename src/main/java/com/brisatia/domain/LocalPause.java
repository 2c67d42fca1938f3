package com.brisatia.domain;

import java.util.Date;
import java.util.HashMap;

public final class LocalPause {
    final long mCatalogId;
    final long mChapterId;
    final HashMap<String,String> mData;
    final long mId;
    final Date mPausedAt;
    final int mTime;

    public LocalPause(long catalogIdArg,
                      long chapterIdArg,
                      HashMap<String,String> dataArg,
                      long idArg,
                      Date pausedAtArg,
                      int timeArg) {
        mCatalogId = catalogIdArg;
        mChapterId = chapterIdArg;
        mData = dataArg;
        mId = idArg;
        mPausedAt = pausedAtArg;
        mTime = timeArg;
    }

    public long getCatalogId() {
        return mCatalogId;
    }

    public long getChapterId() {
        return mChapterId;
    }

    public HashMap<String,String> getData() {
        return mData;
    }

    public long getId() {
        return mId;
    }

    public Date getPausedAt() {
        return mPausedAt;
    }

    public int getTime() {
        return mTime;
    }

    @Override
    public String toString() {
        return "LocalPause{" +
                "mCatalogId=" + mCatalogId +
                ",mChapterId=" + mChapterId +
                ",mData=" + mData +
                ",mId=" + mId +
                ",mPausedAt=" + mPausedAt +
                ",mTime=" + mTime +
        "}";
    }
}
