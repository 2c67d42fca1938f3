package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

public final class Plan implements Parcelable {
    final long mPlanId;
    final String mName;
    final String mCurrency;
    final float mPrice;
    final int mTrialPeriod;

    public Plan(long planIdArg,
                String nameArg,
                String currencyArg,
                float priceArg,
                int trialPeriodArg) {
        mPlanId = planIdArg;
        mName = nameArg;
        mCurrency = currencyArg;
        mPrice = priceArg;
        mTrialPeriod = trialPeriodArg;
    }

    public long getPlanId() {
        return mPlanId;
    }

    public String getName() {
        return mName;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public float getPrice() {
        return mPrice;
    }

    public int getTrialPeriod() {
        return mTrialPeriod;
    }

    @Override
    public String toString() {
        return "Plan{" +
                "mPlanId=" + mPlanId +
                ",mName=" + mName +
                ",mCurrency=" + mCurrency +
                ",mPrice=" + mPrice +
                ",mTrialPeriod=" + mTrialPeriod +
        "}";
    }

    public Plan(Parcel in) {
        mPlanId = in.readLong();
        mName = in.readString();
        mCurrency = in.readString();
        mPrice = in.readFloat();
        mTrialPeriod = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mPlanId);
        dest.writeString(mName);
        dest.writeString(mCurrency);
        dest.writeFloat(mPrice);
        dest.writeInt(mTrialPeriod);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Plan> CREATOR = new Parcelable.Creator<Plan>() {
        @Override
        public Plan createFromParcel(Parcel in) {
            return new Plan(in);
        }

        @Override
        public Plan[] newArray(int size) {
            return new Plan[size];
        }
    };
}
