/*
 * Records a purchase with a local id, a type, an order id, a string map of extra data, an uploaded
 * flag, and created and updated times. Every value is fixed at construction and read back
 * unchanged.
 */
package com.brisatia.domain;

import java.util.Date;
import java.util.HashMap;

public final class Purchase {
    final long mId;
    final String mType;
    final String mOrderId;
    /**
     * Stored by reference: the map given to the constructor is the one getData returns, so later
     * edits to it show through this object.
     */
    final HashMap<String,String> mData;
    /**
     * Final, so marking a purchase as uploaded means building a new Purchase rather than changing
     * this one.
     */
    final boolean mUploaded;
    final Date mCreatedAt;
    final Date mUpdatedAt;

    public Purchase(long idArg,
                    String typeArg,
                    String orderIdArg,
                    HashMap<String,String> dataArg,
                    boolean uploadedArg,
                    Date createdAtArg,
                    Date updatedAtArg) {
        mId = idArg;
        mType = typeArg;
        mOrderId = orderIdArg;
        mData = dataArg;
        mUploaded = uploadedArg;
        mCreatedAt = createdAtArg;
        mUpdatedAt = updatedAtArg;
    }

    public long getId() {
        return mId;
    }

    public String getType() {
        return mType;
    }

    public String getOrderId() {
        return mOrderId;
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

    public Date getUpdatedAt() {
        return mUpdatedAt;
    }

    @Override
    public String toString() {
        return "Purchase{" +
                "mId=" + mId +
                ",mType=" + mType +
                ",mOrderId=" + mOrderId +
                ",mData=" + mData +
                ",mUploaded=" + mUploaded +
                ",mCreatedAt=" + mCreatedAt +
                ",mUpdatedAt=" + mUpdatedAt +
                "}";
    }
}
