package com.brisatia.domain;

public final class FindawayLicence {
    final long mId;
    final String mLicence;

    public FindawayLicence(long idArg,
                           String licenceArg) {
        mId = idArg;
        mLicence = licenceArg;
    }

    public long getId() {
        return mId;
    }

    public String getLicence() {
        return mLicence;
    }

    @Override
    public String toString() {
        return "FindawayLicence{" +
                "mId=" + mId +
                ",mLicence=" + mLicence +
        "}";
    }
}
