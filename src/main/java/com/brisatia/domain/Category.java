/*
 * Immutable id-and-name pair made Parcelable so it can be placed in Android Intents and Bundles;
 * the parcel holds the id as a long followed by the name as a string.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

public final class Category implements Parcelable {
    final long mId;
    final String mName;

    public Category(long idArg,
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

    /**
     * Prints e.g. Category{mId=3,mName=Drama} for id 3 and name Drama; a null name prints as null.
     */
    @Override
    public String toString() {
        return "Category{" +
                "mId=" + mId +
                ",mName=" + mName +
                "}";
    }

    public Category(Parcel in) {
        mId = in.readLong();
        mName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mName);
    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
