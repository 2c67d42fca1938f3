package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

public final class CustomerLoginAdditionalData implements Parcelable {
    final String mData;

    public CustomerLoginAdditionalData(String dataArg) {
        mData = dataArg;
    }

    public String getData() {
        return mData;
    }

    @Override
    public String toString() {
        return "CustomerLoginAdditionalData{" +
                "mData=" + mData +
        "}";
    }

    public CustomerLoginAdditionalData(Parcel in) {
        mData = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CustomerLoginAdditionalData> CREATOR = new Parcelable.Creator<CustomerLoginAdditionalData>() {
        @Override
        public CustomerLoginAdditionalData createFromParcel(Parcel in) {
            return new CustomerLoginAdditionalData(in);
        }

        @Override
        public CustomerLoginAdditionalData[] newArray(int size) {
            return new CustomerLoginAdditionalData[size];
        }
    };
}
