/*
 * Parcelable record of a subscription add-on: four long ids, a status string, a scheduled delivery
 * date and the Product it refers to. writeToParcel lays out the four ids, the status, the date as
 * epoch milliseconds, then the product's own fields inline. The Parcel constructor reads the same
 * sequence back, and CREATOR calls it. Because the product is nested inline rather than through
 * writeParcelable, no class name is written, and the product's layout becomes part of this class's
 * layout.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public final class SubscriptionAddon implements Parcelable {
    final long mAddonId;
    final long mSubscriptionId;
    final long mRequestId;
    final long mCatalogLibraryId;
    final String mStatus;
    final Date mDeliveryScheduledTo;
    final Product mProduct;

    public SubscriptionAddon(long addonIdArg,
                             long subscriptionIdArg,
                             long requestIdArg,
                             long catalogLibraryIdArg,
                             String statusArg,
                             Date deliveryScheduledToArg,
                             Product productArg) {
        mAddonId = addonIdArg;
        mSubscriptionId = subscriptionIdArg;
        mRequestId = requestIdArg;
        mCatalogLibraryId = catalogLibraryIdArg;
        mStatus = statusArg;
        mDeliveryScheduledTo = deliveryScheduledToArg;
        mProduct = productArg;
    }

    public long getAddonId() {
        return mAddonId;
    }

    public long getSubscriptionId() {
        return mSubscriptionId;
    }

    public long getRequestId() {
        return mRequestId;
    }

    public long getCatalogLibraryId() {
        return mCatalogLibraryId;
    }

    public String getStatus() {
        return mStatus;
    }

    public Date getDeliveryScheduledTo() {
        return mDeliveryScheduledTo;
    }

    public Product getProduct() {
        return mProduct;
    }

    @Override
    public String toString() {
        return "SubscriptionAddon{" +
                "mAddonId=" + mAddonId +
                ",mSubscriptionId=" + mSubscriptionId +
                ",mRequestId=" + mRequestId +
                ",mCatalogLibraryId=" + mCatalogLibraryId +
                ",mStatus=" + mStatus +
                ",mDeliveryScheduledTo=" + mDeliveryScheduledTo +
                ",mProduct=" + mProduct +
                "}";
    }

    public SubscriptionAddon(Parcel in) {
        mAddonId = in.readLong();
        mSubscriptionId = in.readLong();
        mRequestId = in.readLong();
        mCatalogLibraryId = in.readLong();
        mStatus = in.readString();
        // The Date travels as milliseconds since the epoch. A date of 1500 ms is written by
        // getTime() as 1500 and rebuilt here as new Date(1500), the same instant. No time zone is
        // involved, since Date holds none.
        mDeliveryScheduledTo = new Date(in.readLong());
        // Product reads its own fields from the current parcel position, right after the date. It
        // must therefore consume exactly what Product.writeToParcel wrote.
        mProduct = new Product(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mAddonId);
        dest.writeLong(mSubscriptionId);
        dest.writeLong(mRequestId);
        dest.writeLong(mCatalogLibraryId);
        dest.writeString(mStatus);
        // getTime() and the nested write both need a non-null date and product; a null in either
        // throws NullPointerException here.
        dest.writeLong(mDeliveryScheduledTo.getTime());
        mProduct.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SubscriptionAddon> CREATOR = new Parcelable.Creator<SubscriptionAddon>() {
        @Override
        public SubscriptionAddon createFromParcel(Parcel in) {
            return new SubscriptionAddon(in);
        }

        @Override
        public SubscriptionAddon[] newArray(int size) {
            return new SubscriptionAddon[size];
        }
    };
}
