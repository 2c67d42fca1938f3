/*
 * Immutable record of a catalog item with its type, a chapter id, a cover image string, and news
 * item and radio channel ids. It is not Parcelable; values are fixed by the constructor and read
 * back through getters.
 */
package com.brisatia.domain;

public final class LastProduct {
    final long mCatalogId;
    final String mCatalogType;
    final long mChapterId;
    final String mCoverImage;
    final long mNewsItemId;
    final long mRadioChannelId;

    public LastProduct(long catalogIdArg,
                       String catalogTypeArg,
                       long chapterIdArg,
                       String coverImageArg,
                       long newsItemIdArg,
                       long radioChannelIdArg) {
        mCatalogId = catalogIdArg;
        mCatalogType = catalogTypeArg;
        mChapterId = chapterIdArg;
        mCoverImage = coverImageArg;
        mNewsItemId = newsItemIdArg;
        mRadioChannelId = radioChannelIdArg;
    }

    public long getCatalogId() {
        return mCatalogId;
    }

    public String getCatalogType() {
        return mCatalogType;
    }

    public long getChapterId() {
        return mChapterId;
    }

    public String getCoverImage() {
        return mCoverImage;
    }

    public long getNewsItemId() {
        return mNewsItemId;
    }

    public long getRadioChannelId() {
        return mRadioChannelId;
    }

    /**
     * Prints all six fields in declaration order; long ids print as plain numbers and a null
     * string prints as null, e.g.
     * LastProduct{mCatalogId=5,mCatalogType=null,mChapterId=0,mCoverImage=null,mNewsItemId=0,mRadioChannelId=0}.
     */
    @Override
    public String toString() {
        return "LastProduct{" +
                "mCatalogId=" + mCatalogId +
                ",mCatalogType=" + mCatalogType +
                ",mChapterId=" + mChapterId +
                ",mCoverImage=" + mCoverImage +
                ",mNewsItemId=" + mNewsItemId +
                ",mRadioChannelId=" + mRadioChannelId +
                "}";
    }
}
