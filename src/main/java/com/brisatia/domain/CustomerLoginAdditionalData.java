package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

public final class CustomerLoginAdditionalData implements Parcelable {
    final String mAction;

    public CustomerLoginAdditionalData(String actionArg) {
        mAction = actionArg;
    }

    public String getAction() {
        return mAction;
    }

    @Override
    public String toString() {
        return "CustomerLoginAdditionalData{" +
                "mAction=" + mAction +
        "}";
    }

    public CustomerLoginAdditionalData(Parcel in) {
        mAction = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAction);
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
