package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public final class CustomerSubscription implements Parcelable {
    final long mId;
    final long mPlanId;
    final String mCustomerCluster;
    final Date mExpireDate;

    public CustomerSubscription(long idArg,
                                long planIdArg,
                                String customerClusterArg,
                                Date expireDateArg) {
        mId = idArg;
        mPlanId = planIdArg;
        mCustomerCluster = customerClusterArg;
        mExpireDate = expireDateArg;
    }

    public long getId() {
        return mId;
    }

    public long getPlanId() {
        return mPlanId;
    }

    public String getCustomerCluster() {
        return mCustomerCluster;
    }

    public Date getExpireDate() {
        return mExpireDate;
    }

    @Override
    public String toString() {
        return "CustomerSubscription{" +
                "mId=" + mId +
                ",mPlanId=" + mPlanId +
                ",mCustomerCluster=" + mCustomerCluster +
                ",mExpireDate=" + mExpireDate +
        "}";
    }

    public CustomerSubscription(Parcel in) {
        mId = in.readLong();
        mPlanId = in.readLong();
        mCustomerCluster = in.readString();
        mExpireDate = new Date(in.readLong());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeLong(mPlanId);
        dest.writeString(mCustomerCluster);
        dest.writeLong(mExpireDate.getTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CustomerSubscription> CREATOR = new Parcelable.Creator<CustomerSubscription>() {
        @Override
        public CustomerSubscription createFromParcel(Parcel in) {
            return new CustomerSubscription(in);
        }

        @Override
        public CustomerSubscription[] newArray(int size) {
            return new CustomerSubscription[size];
        }
    };
}
