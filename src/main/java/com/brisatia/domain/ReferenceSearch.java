/*
 * Parcelable wrapper around a single search-term string. writeToParcel and the Parcel constructor
 * move it through an Android Parcel as one string, and CREATOR rebuilds it.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

public final class ReferenceSearch implements Parcelable {
    final String mTerm;

    public ReferenceSearch(String termArg) {
        mTerm = termArg;
    }

    public String getTerm() {
        return mTerm;
    }

    @Override
    public String toString() {
        // A null term prints as mTerm=null.
        return "ReferenceSearch{" +
                "mTerm=" + mTerm +
                "}";
    }

    /**
     * Reads the single string writeToParcel wrote; a null term comes back as null.
     */
    public ReferenceSearch(Parcel in) {
        mTerm = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTerm);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ReferenceSearch> CREATOR = new Parcelable.Creator<ReferenceSearch>() {
        @Override
        public ReferenceSearch createFromParcel(Parcel in) {
            return new ReferenceSearch(in);
        }

        @Override
        public ReferenceSearch[] newArray(int size) {
            return new ReferenceSearch[size];
        }
    };
}
