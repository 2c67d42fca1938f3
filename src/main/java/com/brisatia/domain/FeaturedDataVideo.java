/*
 * Holds a fixed set of values for a featured video entry (catalog id, size, image, message,
 * autoplay flag, banner type, linked Product and two URLs) and moves them through an Android
 * Parcel. writeToParcel and the Parcel constructor must handle the fields in the same sequence,
 * because the stream carries only raw values and no field names. CREATOR gives the framework the
 * constructor to call when unparcelling, and the nested Product is written inline through its own
 * writeToParcel and read back through its Parcel constructor.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

public final class FeaturedDataVideo implements Parcelable {
    final long mCatalogId;
    final int mWidth;
    final int mHeight;
    final String mImage;
    final String mMessage;
    final boolean mAutoPlay;
    final String mBannerType;
    final Product mProduct;
    final String mUrl;
    final String mVideoUrl;

    public FeaturedDataVideo(
        long pCatalogId,
        int pWidth,
        int pHeight,
        String pImage,
        String pMessage,
        boolean pAutoPlay,
        String pBannerType,
        Product pProduct,
        String pUrl,
        String pVideoUrl
    ) {
        mCatalogId = pCatalogId;
        mWidth = pWidth;
        mHeight = pHeight;
        mImage = pImage;
        mMessage = pMessage;
        mAutoPlay = pAutoPlay;
        mBannerType = pBannerType;
        mProduct = pProduct;
        mUrl = pUrl;
        mVideoUrl = pVideoUrl;
    }

    public long getCatalogId() { return mCatalogId; }

    public int getWidth() { return mWidth; }

    public int getHeight() { return mHeight; }

    public String getImage() { return mImage; }

    public String getMessage() { return mMessage; }

    public boolean getAutoPlay() { return mAutoPlay; }

    public String getBannerType() { return mBannerType; }

    public Product getProduct() { return mProduct; }

    public String getUrl() { return mUrl; }

    public String getVideoUrl() { return mVideoUrl; }

    @Override
    public String toString() {
        return "FeaturedDataVideo{"
            + "mCatalogId=" + mCatalogId
            + ",mWidth=" + mWidth
            + ",mHeight=" + mHeight
            + ",mImage=" + mImage
            + ",mMessage=" + mMessage
            + ",mAutoPlay=" + mAutoPlay
            + ",mBannerType=" + mBannerType
            + ",mProduct=" + mProduct
            + ",mUrl=" + mUrl
            + ",mVideoUrl=" + mVideoUrl
            + "}";
    }

    public FeaturedDataVideo(Parcel pParcel) {
        mCatalogId = pParcel.readLong();
        mWidth = pParcel.readInt();
        mHeight = pParcel.readInt();
        mImage = pParcel.readString();
        mMessage = pParcel.readString();
        // Any non-zero byte reads as true, and writeToParcel emits only 1 or 0, so a round trip
        // restores the flag exactly.
        mAutoPlay = pParcel.readByte() == 0 ? false : true;
        mBannerType = pParcel.readString();
        // Product's fields sit inline in the stream with no class name or null marker before them,
        // so they are rebuilt directly here rather than through readParcelable. This read must
        // stay between the banner type and the URL to match writeToParcel.
        mProduct = new Product(pParcel);
        mUrl = pParcel.readString();
        mVideoUrl = pParcel.readString();
    }

    public static final Parcelable.Creator<FeaturedDataVideo> CREATOR = new Parcelable.Creator<FeaturedDataVideo>() {
        public FeaturedDataVideo createFromParcel(Parcel pParcel) { return new FeaturedDataVideo(pParcel); }

        public FeaturedDataVideo[] newArray(int size) { return new FeaturedDataVideo[size]; }
    };

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel pParcel, int flags) {
        pParcel.writeLong(mCatalogId);
        pParcel.writeInt(mWidth);
        pParcel.writeInt(mHeight);
        pParcel.writeString(mImage);
        pParcel.writeString(mMessage);
        pParcel.writeByte((byte) (mAutoPlay ? 1 : 0));
        pParcel.writeString(mBannerType);
        // Delegates to Product so that its fields land inline. mProduct has to be non-null here,
        // because no presence marker is written and the reader always builds a Product.
        mProduct.writeToParcel(pParcel, flags);
        pParcel.writeString(mUrl);
        pParcel.writeString(mVideoUrl);
    }
}
