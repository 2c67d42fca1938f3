/*
 * Represents one banner inside featured content, holding its type, size, image, linked product,
 * url, description text, layout and plan ids and section, and moves it through Android Parcels.
 * The Parcel constructor, reached through CREATOR, reads fields in the same order writeToParcel
 * writes them. The product is written inline by its own writeToParcel and read back by new
 * Product(in) at the same position.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Featured data banner domain entity.
 */
public final class FeaturedDataBanner implements Parcelable {
    final String mType;
    final int mWidth;
    final int mHeight;
    final String mImage;
    final Product mProduct;
    final String mUrl;
    final String mDescriptionText;
    final long mPageLayoutId;
    final String mSection;
    final long mSubscriptionPlanId;

    /**
     * Stores all arguments as given. product must be non-null for a banner that will be parceled,
     * because writeToParcel calls a method on it.
     */
    public FeaturedDataBanner(final String type, final int width, final int height, final String image, final Product product, final String url, final String descriptionText, final long pageLayoutId, final String section, final long subscriptionPlanId) {
        mType = type;
        mWidth = width;
        mHeight = height;
        mImage = image;
        mProduct = product;
        mUrl = url;
        mDescriptionText = descriptionText;
        mPageLayoutId = pageLayoutId;
        mSection = section;
        mSubscriptionPlanId = subscriptionPlanId;
    }

    public String getType() {
        return mType;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public String getImage() {
        return mImage;
    }

    public Product getProduct() {
        return mProduct;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getDescriptionText() {
        return mDescriptionText;
    }

    public long getPageLayoutId() {
        return mPageLayoutId;
    }

    public String getSection() {
        return mSection;
    }

    public long getSubscriptionPlanId() {
        return mSubscriptionPlanId;
    }

    @Override
    public String toString() {
        return "FeaturedDataBanner{mType=" + mType +",mWidth=" + mWidth +",mHeight=" + mHeight +",mImage=" + mImage +",mProduct=" + mProduct +",mUrl=" + mUrl +",mDescriptionText=" + mDescriptionText +",mPageLayoutId=" + mPageLayoutId +",mSection=" + mSection +",mSubscriptionPlanId=" + mSubscriptionPlanId +"}";
    }

    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * Android reads this field by name when unparceling banners, including banners rebuilt by
     * readList inside a featured block.
     */
    public static final Creator<FeaturedDataBanner> CREATOR = new Creator<FeaturedDataBanner>() {
        @Override
        public FeaturedDataBanner createFromParcel(final Parcel source) {
            return new FeaturedDataBanner(source);
        }

        @Override
        public FeaturedDataBanner[] newArray(final int size) {
            return new FeaturedDataBanner[size];
        }
    };

    /**
     * Reads in write order. The Product constructor is handed the same Parcel between the image
     * and the url, so it must consume exactly what Product.writeToParcel emits, or the url and
     * every later field are read from the wrong place.
     */
    public FeaturedDataBanner(final Parcel in) {
        mType = in.readString();
        mWidth = in.readInt();
        mHeight = in.readInt();
        mImage = in.readString();
        mProduct = new Product(in);
        mUrl = in.readString();
        mDescriptionText = in.readString();
        mPageLayoutId = in.readLong();
        mSection = in.readString();
        mSubscriptionPlanId = in.readLong();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(mType);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeString(mImage);
        mProduct.writeToParcel(dest, flags);
        dest.writeString(mUrl);
        dest.writeString(mDescriptionText);
        dest.writeLong(mPageLayoutId);
        dest.writeString(mSection);
        dest.writeLong(mSubscriptionPlanId);
    }
}
