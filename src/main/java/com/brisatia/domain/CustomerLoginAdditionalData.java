package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

public final class CustomerLoginAdditionalData implements Parcelable {
    final String mAction;
    final String mUrl;

    public CustomerLoginAdditionalData(String actionArg,
                                       String urlArg) {
        mAction = actionArg;
        mUrl = urlArg;
    }

    public String getAction() {
        return mAction;
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public String toString() {
        return "CustomerLoginAdditionalData{" +
                "mAction=" + mAction +
                ",mUrl=" + mUrl +
        "}";
    }

    public CustomerLoginAdditionalData(Parcel in) {
        mAction = in.readString();
        mUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAction);
        dest.writeString(mUrl);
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
