/*
 * Immutable search history entry of an id, type, term and creation date, with no parcel support.
 */
package com.brisatia.domain;

import java.util.Date;

public final class SearchItem {
    final long mId;
    final String mType;
    final String mTerm;
    final Date mCreatedAt;

    public SearchItem(long idArg,
                      String typeArg,
                      String termArg,
                      Date createdAtArg) {
        mId = idArg;
        mType = typeArg;
        mTerm = termArg;
        mCreatedAt = createdAtArg;
    }

    public long getId() {
        return mId;
    }

    public String getType() {
        return mType;
    }

    public String getTerm() {
        return mTerm;
    }

    /**
     * Returns the stored Date itself, so changing it through this reference changes the item.
     */
    public Date getCreatedAt() {
        return mCreatedAt;
    }

    @Override
    public String toString() {
        // The date prints via Date.toString, which uses the default time zone.
        return "SearchItem{" +
                "mId=" + mId +
                ",mType=" + mType +
                ",mTerm=" + mTerm +
                ",mCreatedAt=" + mCreatedAt +
                "}";
    }
}
