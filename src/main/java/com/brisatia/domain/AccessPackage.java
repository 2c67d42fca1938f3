package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

public final class AccessPackage implements Parcelable {
    final String mName;

    public AccessPackage(String nameArg) {
        mName = nameArg;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return "AccessPackage{" +
                "mName=" + mName +
        "}";
    }

    public AccessPackage(Parcel in) {
        mName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AccessPackage> CREATOR = new Parcelable.Creator<AccessPackage>() {
        @Override
        public AccessPackage createFromParcel(Parcel in) {
            return new AccessPackage(in);
        }

        @Override
        public AccessPackage[] newArray(int size) {
            return new AccessPackage[size];
        }
    };
}
