package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

public final class Plan implements Parcelable {
    final long mId;
    final String mName;

    public Plan(long idArg,
                String nameArg) {
        mId = idArg;
        mName = nameArg;
    }

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return "Plan{" +
                "mId=" + mId +
                ",mName=" + mName +
        "}";
    }

    public Plan(Parcel in) {
        mId = in.readLong();
        mName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mName);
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
