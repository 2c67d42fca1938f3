/*
 * Pairs an id with a title and makes them parcelable. The long is written before the string, and
 * both are read back in the same order through CREATOR.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

public final class ProductSeason implements Parcelable {
    final long mId;
    final String mTitle;

    public ProductSeason(long idArg,
                         String titleArg) {
        mId = idArg;
        mTitle = titleArg;
    }

    public long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public String toString() {
        return "ProductSeason{" +
                "mId=" + mId +
                ",mTitle=" + mTitle +
                "}";
    }

    public ProductSeason(Parcel in) {
        mId = in.readLong();
        // Read second because writeToParcel writes the title after the id. A null title written
        // with writeString reads back as null.
        mTitle = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mTitle);
    }

    @Override
    public int describeContents() {
        // Returns 0 because only a long and a string are flattened, with no file descriptors.
        return 0;
    }

    public static final Parcelable.Creator<ProductSeason> CREATOR = new Parcelable.Creator<ProductSeason>() {
        @Override
        public ProductSeason createFromParcel(Parcel in) {
            return new ProductSeason(in);
        }

        @Override
        public ProductSeason[] newArray(int size) {
            return new ProductSeason[size];
        }
    };
}
