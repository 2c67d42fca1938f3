package com.brisatia.domain;

public final class LastProduct {
    final long mCatalogId;
    final long mChapterId;
    final long mNewsItemId;

    public LastProduct(long catalogIdArg,
                       long chapterIdArg,
                       long newsItemIdArg) {
        mCatalogId = catalogIdArg;
        mChapterId = chapterIdArg;
        mNewsItemId = newsItemIdArg;
    }

    public long getCatalogId() {
        return mCatalogId;
    }

    public long getChapterId() {
        return mChapterId;
    }

    public long getNewsItemId() {
        return mNewsItemId;
    }

    @Override
    public String toString() {
        return "LastProduct{" +
                "mCatalogId=" + mCatalogId +
                ",mChapterId=" + mChapterId +
                ",mNewsItemId=" + mNewsItemId +
        "}";
    }
}
