/*
 * Immutable parcelable record naming a screen by type and name, both plain strings. The type is
 * written to the Parcel before the name, and the Parcel constructor reads them back in that order.
 * CREATOR is the static hook Android looks up to rebuild instances.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

public final class ReferenceScreen implements Parcelable {
    final String mRefScreenType;
    final String mRefScreenName;

    public ReferenceScreen(String refScreenTypeArg,
                           String refScreenNameArg) {
        mRefScreenType = refScreenTypeArg;
        mRefScreenName = refScreenNameArg;
    }

    public String getRefScreenType() {
        return mRefScreenType;
    }

    public String getRefScreenName() {
        return mRefScreenName;
    }

    @Override
    public String toString() {
        return "ReferenceScreen{" +
                "mRefScreenType=" + mRefScreenType +
                ",mRefScreenName=" + mRefScreenName +
                "}";
    }

    /**
     * Order matters because both values are strings: reading the name before the type would swap
     * them with no error.
     */
    public ReferenceScreen(Parcel in) {
        mRefScreenType = in.readString();
        mRefScreenName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mRefScreenType);
        dest.writeString(mRefScreenName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ReferenceScreen> CREATOR = new Parcelable.Creator<ReferenceScreen>() {
        @Override
        public ReferenceScreen createFromParcel(Parcel in) {
            return new ReferenceScreen(in);
        }

        @Override
        public ReferenceScreen[] newArray(int size) {
            return new ReferenceScreen[size];
        }
    };
}
