/*
 * Holds an id plus type, name, category and subcategory strings for a referenced product and moves
 * them through an Android Parcel. The Parcel constructor reads the long id and then the four
 * strings in the order writeToParcel writes them, and CREATOR lets the framework call that
 * constructor.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

public final class ReferenceProduct implements Parcelable {
    final long mId;
    final String mType;
    final String mName;
    final String mCategory;
    final String mSubcategory;

    public ReferenceProduct(
        long pId,
        String pType,
        String pName,
        String pCategory,
        String pSubcategory
    ) {
        mId = pId;
        mType = pType;
        mName = pName;
        mCategory = pCategory;
        mSubcategory = pSubcategory;
    }

    public long getId() { return mId; }

    public String getType() { return mType; }

    public String getName() { return mName; }

    public String getCategory() { return mCategory; }

    public String getSubcategory() { return mSubcategory; }

    @Override
    public String toString() {
        return "ReferenceProduct{"
            + "mId=" + mId
            + ",mType=" + mType
            + ",mName=" + mName
            + ",mCategory=" + mCategory
            + ",mSubcategory=" + mSubcategory
            + "}";
    }

    /**
     * Reads must follow writeToParcel exactly: the id first, then type, name, category and
     * subcategory. Swapping two string reads would silently exchange their values.
     */
    public ReferenceProduct(Parcel pParcel) {
        mId = pParcel.readLong();
        mType = pParcel.readString();
        mName = pParcel.readString();
        mCategory = pParcel.readString();
        mSubcategory = pParcel.readString();
    }

    /**
     * Android rebuilds instances through this static CREATOR field, which calls the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<ReferenceProduct> CREATOR = new Parcelable.Creator<ReferenceProduct>() {
        public ReferenceProduct createFromParcel(Parcel pParcel) { return new ReferenceProduct(pParcel); }

        public ReferenceProduct[] newArray(int size) { return new ReferenceProduct[size]; }
    };

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel pParcel, int flags) {
        pParcel.writeLong(mId);
        pParcel.writeString(mType);
        pParcel.writeString(mName);
        pParcel.writeString(mCategory);
        pParcel.writeString(mSubcategory);
    }
}
