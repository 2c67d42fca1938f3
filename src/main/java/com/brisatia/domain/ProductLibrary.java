/*
 * Pairs an id with a name and can be parceled. writeToParcel writes the long and then the string,
 * and the Parcel constructor reads them back in that order.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

public final class ProductLibrary implements Parcelable {
    final long mId;
    final String mName;

    public ProductLibrary(long idArg,
                          String nameArg) {
        mId = idArg;
        mName = nameArg;
    }

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return "ProductLibrary{" +
                "mId=" + mId +
                ",mName=" + mName +
                "}";
    }

    public ProductLibrary(Parcel in) {
        mId = in.readLong();
        // Must come after readLong to match the write order; swapping the two reads would treat
        // the id's bytes as the string.
        mName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required public static field; createFromParcel delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<ProductLibrary> CREATOR = new Parcelable.Creator<ProductLibrary>() {
        @Override
        public ProductLibrary createFromParcel(Parcel in) {
            return new ProductLibrary(in);
        }

        @Override
        public ProductLibrary[] newArray(int size) {
            return new ProductLibrary[size];
        }
    };
}
