/*
 * Immutable pair of strings, an action and its accompanying info, that can be written to and
 * rebuilt from an Android Parcel. The two strings are parcelled in a fixed order, action first,
 * and CREATOR routes incoming parcels to the Parcel constructor.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

public final class ReferenceAction implements Parcelable {
    final String mRefAction;
    final String mRefActionInfo;

    public ReferenceAction(String refActionArg,
                           String refActionInfoArg) {
        mRefAction = refActionArg;
        mRefActionInfo = refActionInfoArg;
    }

    public String getRefAction() {
        return mRefAction;
    }

    public String getRefActionInfo() {
        return mRefActionInfo;
    }

    @Override
    public String toString() {
        return "ReferenceAction{" +
                "mRefAction=" + mRefAction +
                ",mRefActionInfo=" + mRefActionInfo +
                "}";
    }

    /**
     * Reads the action and then the info, matching writeToParcel. readString returns null where a
     * null was written, so absent values survive the round trip.
     */
    public ReferenceAction(Parcel in) {
        mRefAction = in.readString();
        mRefActionInfo = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mRefAction);
        dest.writeString(mRefActionInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ReferenceAction> CREATOR = new Parcelable.Creator<ReferenceAction>() {
        @Override
        public ReferenceAction createFromParcel(Parcel in) {
            return new ReferenceAction(in);
        }

        @Override
        public ReferenceAction[] newArray(int size) {
            return new ReferenceAction[size];
        }
    };
}
