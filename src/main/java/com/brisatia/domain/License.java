/*
 * Pairs a long id with a Product, and parcels the Product inline right after the id rather than as
 * a separate tagged Parcelable.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

public final class License implements Parcelable {
    final long mId;
    final Product mProduct;

    public License(long idArg,
                   Product productArg) {
        mId = idArg;
        mProduct = productArg;
    }

    public long getId() {
        return mId;
    }

    public Product getProduct() {
        return mProduct;
    }

    @Override
    public String toString() {
        return "License{" +
                "mId=" + mId +
                ",mProduct=" + mProduct +
                "}";
    }

    public License(Parcel in) {
        mId = in.readLong();
        // Hands the same parcel to Product's parcel constructor, which must read exactly what
        // Product.writeToParcel writes for any data after it to line up.
        mProduct = new Product(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        // Calls into the product directly, so mProduct must be non-null when writing; the same
        // flags are passed on.
        mProduct.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<License> CREATOR = new Parcelable.Creator<License>() {
        @Override
        public License createFromParcel(Parcel in) {
            return new License(in);
        }

        @Override
        public License[] newArray(int size) {
            return new License[size];
        }
    };
}
