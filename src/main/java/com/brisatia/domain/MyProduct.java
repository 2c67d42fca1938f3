package com.brisatia.domain;

public final class MyProduct {
    final long mCatalogId;
    final boolean mDownloaded;
    final Product mProduct;

    public MyProduct(long catalogIdArg,
                     boolean downloadedArg,
                     Product productArg) {
        mCatalogId = catalogIdArg;
        mDownloaded = downloadedArg;
        mProduct = productArg;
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
                "mCatalogId=" + mCatalogId +
                ",mDownloaded=" + mDownloaded +
                ",mProduct=" + mProduct +
        "}";
    }
}
