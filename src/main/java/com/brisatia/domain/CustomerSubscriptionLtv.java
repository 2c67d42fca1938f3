/*
 * Immutable pair of a plan id and an int total, Parcelable as a long followed by an int.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

public final class CustomerSubscriptionLtv implements Parcelable {
    final long mPlanId;
    final int mTotal;

    public CustomerSubscriptionLtv(long planIdArg,
                                   int totalArg) {
        mPlanId = planIdArg;
        mTotal = totalArg;
    }

    public long getPlanId() {
        return mPlanId;
    }

    public int getTotal() {
        return mTotal;
    }

    /**
     * Prints e.g. CustomerSubscriptionLtv{mPlanId=12,mTotal=3} for plan 12 and total 3.
     */
    @Override
    public String toString() {
        return "CustomerSubscriptionLtv{" +
                "mPlanId=" + mPlanId +
                ",mTotal=" + mTotal +
                "}";
    }

    /**
     * Must read the long before the int, matching writeToParcel; reading in the other order would
     * pair the wrong bytes with each field.
     */
    public CustomerSubscriptionLtv(Parcel in) {
        mPlanId = in.readLong();
        mTotal = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mPlanId);
        dest.writeInt(mTotal);
    }

    /**
     * Returns 0 since no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CustomerSubscriptionLtv> CREATOR = new Parcelable.Creator<CustomerSubscriptionLtv>() {
        @Override
        public CustomerSubscriptionLtv createFromParcel(Parcel in) {
            return new CustomerSubscriptionLtv(in);
        }

        @Override
        public CustomerSubscriptionLtv[] newArray(int size) {
            return new CustomerSubscriptionLtv[size];
        }
    };
}
