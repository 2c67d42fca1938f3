/*
 * Immutable id-and-name pair that can travel between Android components as a Parcelable, written
 * and read back field by field in a fixed order.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

public final class AccessPackage implements Parcelable {
    final long mId;
    final String mName;

    public AccessPackage(long idArg,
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
        return "AccessPackage{" +
                "mId=" + mId +
                ",mName=" + mName +
                "}";
    }

    /**
     * Reads the long before the string, the same order writeToParcel writes them; swapping either
     * side would misread the bytes.
     */
    public AccessPackage(Parcel in) {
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
     * Android uses this static CREATOR to rebuild single instances and arrays when unparcelling.
     */
    public static final Parcelable.Creator<AccessPackage> CREATOR = new Parcelable.Creator<AccessPackage>() {
        @Override
        public AccessPackage createFromParcel(Parcel in) {
            return new AccessPackage(in);
        }

        @Override
        public AccessPackage[] newArray(int size) {
            return new AccessPackage[size];
        }
    };
}
