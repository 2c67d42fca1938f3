/*
 * Immutable id-and-name pair, Parcelable as a long id followed by a string name.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

public final class FeaturedDataLayout implements Parcelable {
    final long mId;
    final String mName;

    public FeaturedDataLayout(long idArg,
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
        return "FeaturedDataLayout{" +
                "mId=" + mId +
                ",mName=" + mName +
                "}";
    }

    /**
     * Reads in the same order writeToParcel writes, id then name; the two methods together are the
     * parcel format and must change together.
     */
    public FeaturedDataLayout(Parcel in) {
        mId = in.readLong();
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
     * Android requires this static CREATOR for a Parcelable; it builds single objects through the
     * Parcel constructor and empty arrays of the requested size.
     */
    public static final Parcelable.Creator<FeaturedDataLayout> CREATOR = new Parcelable.Creator<FeaturedDataLayout>() {
        @Override
        public FeaturedDataLayout createFromParcel(Parcel in) {
            return new FeaturedDataLayout(in);
        }

        @Override
        public FeaturedDataLayout[] newArray(int size) {
            return new FeaturedDataLayout[size];
        }
    };
}
