/*
 * Holds one pause record: the chapter and catalog it belongs to, an int position, when it was
 * paused, an upload flag, a remote id, a state string, extra key/value data and a creation time.
 * The constructor copies each argument into a final field, and the getters return them unchanged.
 * Nothing is validated, so zero ids and null strings or dates pass through as given. toString
 * lists every field.
 */
package com.brisatia.domain;

import java.util.Date;
import java.util.HashMap;

public final class LocalPause {
    final long mId;
    final long mChapterId;
    final long mCatalogId;
    final String mCatalogType;
    /**
     * Kept as the int passed in; no unit or range is enforced here.
     */
    final int mTime;
    final Date mPausedAt;
    final String mToken;
    final boolean mUploaded;
    final String mType;
    final long mRemoteId;
    final String mState;
    /**
     * Final only fixes the reference. The map passed to the constructor is stored without copying,
     * and getData returns that same instance, so an entry changed by any holder is seen by all of
     * them.
     */
    final HashMap<String,String> mData;
    final Date mCreatedAt;

    public LocalPause(long idArg,
                      long chapterIdArg,
                      long catalogIdArg,
                      String catalogTypeArg,
                      int timeArg,
                      Date pausedAtArg,
                      String tokenArg,
                      boolean uploadedArg,
                      String typeArg,
                      long remoteIdArg,
                      String stateArg,
                      HashMap<String,String> dataArg,
                      Date createdAtArg) {
        mId = idArg;
        mChapterId = chapterIdArg;
        mCatalogId = catalogIdArg;
        mCatalogType = catalogTypeArg;
        mTime = timeArg;
        mPausedAt = pausedAtArg;
        mToken = tokenArg;
        mUploaded = uploadedArg;
        mType = typeArg;
        mRemoteId = remoteIdArg;
        mState = stateArg;
        mData = dataArg;
        mCreatedAt = createdAtArg;
    }

    public long getId() {
        return mId;
    }

    public long getChapterId() {
        return mChapterId;
    }

    public long getCatalogId() {
        return mCatalogId;
    }

    public String getCatalogType() {
        return mCatalogType;
    }

    public int getTime() {
        return mTime;
    }

    public Date getPausedAt() {
        return mPausedAt;
    }

    public String getToken() {
        return mToken;
    }

    public boolean getUploaded() {
        return mUploaded;
    }

    public String getType() {
        return mType;
    }

    public long getRemoteId() {
        return mRemoteId;
    }

    public String getState() {
        return mState;
    }

    public HashMap<String,String> getData() {
        return mData;
    }

    public Date getCreatedAt() {
        return mCreatedAt;
    }

    @Override
    public String toString() {
        // Null fields print as "null", and mData prints through HashMap.toString, for example
        // {k=v}.
        return "LocalPause{" +
                "mId=" + mId +
                ",mChapterId=" + mChapterId +
                ",mCatalogId=" + mCatalogId +
                ",mCatalogType=" + mCatalogType +
                ",mTime=" + mTime +
                ",mPausedAt=" + mPausedAt +
                ",mToken=" + mToken +
                ",mUploaded=" + mUploaded +
                ",mType=" + mType +
                ",mRemoteId=" + mRemoteId +
                ",mState=" + mState +
                ",mData=" + mData +
                ",mCreatedAt=" + mCreatedAt +
                "}";
    }
}
