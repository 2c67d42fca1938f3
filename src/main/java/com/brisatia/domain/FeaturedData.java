/*
 * Describes one featured content block, with its type, size, title, template, lists of products,
 * banners, videos, categories and layouts, and see-more settings, and carries it across Android
 * Parcels. The direct constructor stores its arguments as given. CREATOR routes a Parcel to the
 * Parcel constructor, which reads values back in the order writeToParcel writes them. Only
 * primitives, Strings and list encodings are written, so writeToParcel calls no method on any
 * field and null Strings or lists do not stop it.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Featured data domain entity.
 */
public final class FeaturedData implements Parcelable {
    final long mId;
    final String mType;
    final int mWidth;
    final int mHeight;
    final String mTitle;
    final String mAppTemplate;
    final ArrayList<Product> mProducts;
    final ArrayList<FeaturedDataBanner> mBanners;
    final ArrayList<FeaturedDataVideo> mVideos;
    final ArrayList<Category> mCategories;
    final ArrayList<FeaturedDataLayout> mLayouts;
    final boolean mShowSeeMore;
    final String mSeeMoreStyle;
    final boolean mRemoteConfigOnly;

    /**
     * Keeps references to the given lists rather than copying them, so later changes by the caller
     * show through the getters and in writeToParcel.
     */
    public FeaturedData(final long id, final String type, final int width, final int height, final String title, final String appTemplate, final ArrayList<Product> products, final ArrayList<FeaturedDataBanner> banners, final ArrayList<FeaturedDataVideo> videos, final ArrayList<Category> categories, final ArrayList<FeaturedDataLayout> layouts, final boolean showSeeMore, final String seeMoreStyle, final boolean remoteConfigOnly) {
        mId = id;
        mType = type;
        mWidth = width;
        mHeight = height;
        mTitle = title;
        mAppTemplate = appTemplate;
        mProducts = products;
        mBanners = banners;
        mVideos = videos;
        mCategories = categories;
        mLayouts = layouts;
        mShowSeeMore = showSeeMore;
        mSeeMoreStyle = seeMoreStyle;
        mRemoteConfigOnly = remoteConfigOnly;
    }

    public long getId() {
        return mId;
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

    public String getTitle() {
        return mTitle;
    }

    public String getAppTemplate() {
        return mAppTemplate;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<Product> getProducts() {
        return mProducts;
    }

    public ArrayList<FeaturedDataBanner> getBanners() {
        return mBanners;
    }

    public ArrayList<FeaturedDataVideo> getVideos() {
        return mVideos;
    }

    public ArrayList<Category> getCategories() {
        return mCategories;
    }

    public ArrayList<FeaturedDataLayout> getLayouts() {
        return mLayouts;
    }

    public boolean getShowSeeMore() {
        return mShowSeeMore;
    }

    public String getSeeMoreStyle() {
        return mSeeMoreStyle;
    }

    public boolean getRemoteConfigOnly() {
        return mRemoteConfigOnly;
    }

    @Override
    public String toString() {
        // Each list prints as its elements' toString values in brackets, and null fields print as
        // null.
        return "FeaturedData{mId=" + mId +",mType=" + mType +",mWidth=" + mWidth +",mHeight=" + mHeight +",mTitle=" + mTitle +",mAppTemplate=" + mAppTemplate +",mProducts=" + mProducts +",mBanners=" + mBanners +",mVideos=" + mVideos +",mCategories=" + mCategories +",mLayouts=" + mLayouts +",mShowSeeMore=" + mShowSeeMore +",mSeeMoreStyle=" + mSeeMoreStyle +",mRemoteConfigOnly=" + mRemoteConfigOnly +"}";
    }

    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * Android reads this field by name when unparceling; createFromParcel delegates to the Parcel
     * constructor, and newArray only allocates a null-filled array.
     */
    public static final Creator<FeaturedData> CREATOR = new Creator<FeaturedData>() {
        @Override
        public FeaturedData createFromParcel(final Parcel source) {
            return new FeaturedData(source);
        }

        @Override
        public FeaturedData[] newArray(final int size) {
            return new FeaturedData[size];
        }
    };

    /**
     * Must mirror writeToParcel step for step. The five lists are read as products, banners,
     * videos, categories, then layouts, because each readList takes whatever list comes next;
     * reading them in another order would put elements into the wrong lists.
     */
    public FeaturedData(final Parcel in) {
        mId = in.readLong();
        mType = in.readString();
        mWidth = in.readInt();
        mHeight = in.readInt();
        mTitle = in.readString();
        mAppTemplate = in.readString();
        mProducts = new ArrayList<>();
        in.readList(mProducts, getClass().getClassLoader());
        mBanners = new ArrayList<>();
        in.readList(mBanners, getClass().getClassLoader());
        mVideos = new ArrayList<>();
        in.readList(mVideos, getClass().getClassLoader());
        mCategories = new ArrayList<>();
        in.readList(mCategories, getClass().getClassLoader());
        mLayouts = new ArrayList<>();
        in.readList(mLayouts, getClass().getClassLoader());
        // A byte of 1 becomes true and 0 becomes false, and any nonzero byte reads as true.
        mShowSeeMore = in.readByte() != 0;
        mSeeMoreStyle = in.readString();
        mRemoteConfigOnly = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(mId);
        dest.writeString(mType);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeString(mTitle);
        dest.writeString(mAppTemplate);
        dest.writeList(mProducts);
        dest.writeList(mBanners);
        dest.writeList(mVideos);
        dest.writeList(mCategories);
        dest.writeList(mLayouts);
        dest.writeByte((byte) (mShowSeeMore ? 1 : 0));
        dest.writeString(mSeeMoreStyle);
        dest.writeByte((byte) (mRemoteConfigOnly ? 1 : 0));
    }
}
