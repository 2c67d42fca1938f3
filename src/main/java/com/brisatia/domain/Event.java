/*
 * Immutable record of one event: numeric id, type string, a string-to-string data map, an uploaded
 * flag and a creation Date.
 */
package com.brisatia.domain;

import java.util.Date;
import java.util.HashMap;

public final class Event {
    final long mId;
    final String mType;
    /**
     * The map and the Date are kept by reference, so the caller's objects and the getters share
     * the same instances.
     */
    final HashMap<String,String> mData;
    final boolean mUploaded;
    final Date mCreatedAt;

    public Event(long idArg,
                 String typeArg,
                 HashMap<String,String> dataArg,
                 boolean uploadedArg,
                 Date createdAtArg) {
        mId = idArg;
        mType = typeArg;
        mData = dataArg;
        mUploaded = uploadedArg;
        mCreatedAt = createdAtArg;
    }

    public long getId() {
        return mId;
    }

    public String getType() {
        return mType;
    }

    public HashMap<String,String> getData() {
        return mData;
    }

    public boolean getUploaded() {
        return mUploaded;
    }

    public Date getCreatedAt() {
        return mCreatedAt;
    }

    /**
     * The map prints through HashMap.toString, e.g. mData={k=v}, in hash order rather than
     * insertion order.
     */
    @Override
    public String toString() {
        return "Event{" +
                "mId=" + mId +
                ",mType=" + mType +
                ",mData=" + mData +
                ",mUploaded=" + mUploaded +
                ",mCreatedAt=" + mCreatedAt +
                "}";
    }
}
