/*
 * Holds a local id, a catalog id, a downloaded flag and the Product it refers to; each is copied
 * once in the constructor and returned as is by the getters.
 */
package com.brisatia.domain;

public final class MyProduct {
    final long mId;
    /**
     * Not tied to mProduct by any check; both values are kept exactly as passed.
     */
    final long mCatalogId;
    final boolean mDownloaded;
    final Product mProduct;

    public MyProduct(long idArg,
                     long catalogIdArg,
                     boolean downloadedArg,
                     Product productArg) {
        mId = idArg;
        mCatalogId = catalogIdArg;
        mDownloaded = downloadedArg;
        mProduct = productArg;
    }

    public long getId() {
        return mId;
    }

    public long getCatalogId() {
        return mCatalogId;
    }

    public boolean getDownloaded() {
        return mDownloaded;
    }

    public Product getProduct() {
        return mProduct;
    }

    @Override
    public String toString() {
        return "MyProduct{" +
                "mId=" + mId +
                ",mCatalogId=" + mCatalogId +
                ",mDownloaded=" + mDownloaded +
                ",mProduct=" + mProduct +
                "}";
    }
}
