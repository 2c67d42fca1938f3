/*
 * Immutable record of four UTM campaign values (source, medium, campaign, content) that can be
 * carried in an Android Parcel. writeToParcel emits the four strings in that order and the Parcel
 * constructor reads them back the same way. CREATOR connects Android's unparcelling to that
 * constructor. Any value may be null, since nothing here checks them.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

public final class ReferenceUtm implements Parcelable {
    final String mUtmSource;
    final String mUtmMedium;
    final String mUtmCampaign;
    final String mUtmContent;

    public ReferenceUtm(String utmSourceArg,
                        String utmMediumArg,
                        String utmCampaignArg,
                        String utmContentArg) {
        mUtmSource = utmSourceArg;
        mUtmMedium = utmMediumArg;
        mUtmCampaign = utmCampaignArg;
        mUtmContent = utmContentArg;
    }

    public String getUtmSource() {
        return mUtmSource;
    }

    public String getUtmMedium() {
        return mUtmMedium;
    }

    public String getUtmCampaign() {
        return mUtmCampaign;
    }

    public String getUtmContent() {
        return mUtmContent;
    }

    @Override
    public String toString() {
        return "ReferenceUtm{" +
                "mUtmSource=" + mUtmSource +
                ",mUtmMedium=" + mUtmMedium +
                ",mUtmCampaign=" + mUtmCampaign +
                ",mUtmContent=" + mUtmContent +
                "}";
    }

    /**
     * All four fields are strings, so the read order alone keeps source, medium, campaign and
     * content apart. It must stay in step with writeToParcel.
     */
    public ReferenceUtm(Parcel in) {
        mUtmSource = in.readString();
        mUtmMedium = in.readString();
        mUtmCampaign = in.readString();
        mUtmContent = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUtmSource);
        dest.writeString(mUtmMedium);
        dest.writeString(mUtmCampaign);
        dest.writeString(mUtmContent);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ReferenceUtm> CREATOR = new Parcelable.Creator<ReferenceUtm>() {
        @Override
        public ReferenceUtm createFromParcel(Parcel in) {
            return new ReferenceUtm(in);
        }

        @Override
        public ReferenceUtm[] newArray(int size) {
            return new ReferenceUtm[size];
        }
    };
}
