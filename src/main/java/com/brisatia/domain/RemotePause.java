/*
 * Record of a pause point: catalog and chapter ids, an int time, when the pause happened, and a
 * map of string extras. Unlike the records beside it, it has no Parcel support.
 */
package com.brisatia.domain;

import java.util.Date;
import java.util.HashMap;

public final class RemotePause {
    final long mCatalogId;
    final long mChapterId;
    final int mTime;
    final Date mPausedAt;
    final HashMap<String,String> mData;

    public RemotePause(long catalogIdArg,
                       long chapterIdArg,
                       int timeArg,
                       Date pausedAtArg,
                       HashMap<String,String> dataArg) {
        mCatalogId = catalogIdArg;
        mChapterId = chapterIdArg;
        mTime = timeArg;
        mPausedAt = pausedAtArg;
        mData = dataArg;
    }

    public long getCatalogId() {
        return mCatalogId;
    }

    public long getChapterId() {
        return mChapterId;
    }

    public int getTime() {
        return mTime;
    }

    /**
     * Returns the stored Date itself, not a copy, as getData does with the map. A caller that
     * mutates either one changes this object even though the fields are final.
     */
    public Date getPausedAt() {
        return mPausedAt;
    }

    public HashMap<String,String> getData() {
        return mData;
    }

    @Override
    public String toString() {
        return "RemotePause{" +
                "mCatalogId=" + mCatalogId +
                ",mChapterId=" + mChapterId +
                ",mTime=" + mTime +
                ",mPausedAt=" + mPausedAt +
                ",mData=" + mData +
                "}";
    }
}
