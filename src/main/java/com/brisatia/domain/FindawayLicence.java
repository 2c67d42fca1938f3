/*
 * Immutable record linking a licence string to an id and a catalog id; it is not Parcelable, and
 * toString prints all three, e.g. FindawayLicence{mId=1,mCatalogId=2,mLicence=abc}.
 */
package com.brisatia.domain;

public final class FindawayLicence {
    final long mId;
    final long mCatalogId;
    final String mLicence;

    public FindawayLicence(long idArg,
                           long catalogIdArg,
                           String licenceArg) {
        mId = idArg;
        mCatalogId = catalogIdArg;
        mLicence = licenceArg;
    }

    public long getId() {
        return mId;
    }

    public long getCatalogId() {
        return mCatalogId;
    }

    public String getLicence() {
        return mLicence;
    }

    @Override
    public String toString() {
        return "FindawayLicence{" +
                "mId=" + mId +
                ",mCatalogId=" + mCatalogId +
                ",mLicence=" + mLicence +
                "}";
    }
}
