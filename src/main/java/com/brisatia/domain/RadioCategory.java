/*
 * Immutable radio category record of an id and four strings that can be written to an Android
 * Parcel and rebuilt from one. writeToParcel and the Parcel constructor form a pair: the id goes
 * first as a long, then title, image, thumbnail and featured thumbnail as strings. CREATOR hands
 * incoming parcels to that constructor.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

public final class RadioCategory implements Parcelable {
    /**
     * Fields are final and package-private, so code in com.brisatia.domain can read them directly,
     * but nothing can change them after construction.
     */
    final long mId;
    final String mTitle;
    final String mImage;
    final String mThumbnail;
    final String mFeaturedThumbnail;

    public RadioCategory(long idArg,
                         String titleArg,
                         String imageArg,
                         String thumbnailArg,
                         String featuredThumbnailArg) {
        mId = idArg;
        mTitle = titleArg;
        mImage = imageArg;
        mThumbnail = thumbnailArg;
        mFeaturedThumbnail = featuredThumbnailArg;
    }

    public long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getImage() {
        return mImage;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public String getFeaturedThumbnail() {
        return mFeaturedThumbnail;
    }

    @Override
    public String toString() {
        return "RadioCategory{" +
                "mId=" + mId +
                ",mTitle=" + mTitle +
                ",mImage=" + mImage +
                ",mThumbnail=" + mThumbnail +
                ",mFeaturedThumbnail=" + mFeaturedThumbnail +
                "}";
    }

    /**
     * Reads in exactly the order writeToParcel writes. All four values are untagged strings, so
     * swapping two readString calls would silently put, for example, the image into the title.
     */
    public RadioCategory(Parcel in) {
        mId = in.readLong();
        mTitle = in.readString();
        mImage = in.readString();
        mThumbnail = in.readString();
        mFeaturedThumbnail = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mTitle);
        dest.writeString(mImage);
        dest.writeString(mThumbnail);
        dest.writeString(mFeaturedThumbnail);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    public static final Parcelable.Creator<RadioCategory> CREATOR = new Parcelable.Creator<RadioCategory>() {
        @Override
        public RadioCategory createFromParcel(Parcel in) {
            return new RadioCategory(in);
        }

        @Override
        public RadioCategory[] newArray(int size) {
            return new RadioCategory[size];
        }
    };
}
