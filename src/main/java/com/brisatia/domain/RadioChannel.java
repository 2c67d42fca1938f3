package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

public final class RadioChannel implements Parcelable {
    final long mId;
    final String mTitle;
    final String mImage;
    final String mThumbnail;
    final String mStreamUrl;
    final String mFeaturedThumbnail;
    final String mCategoryTitle;

    public RadioChannel(long idArg,
                        String titleArg,
                        String imageArg,
                        String thumbnailArg,
                        String streamUrlArg,
                        String featuredThumbnailArg,
                        String categoryTitleArg) {
        mId = idArg;
        mTitle = titleArg;
        mImage = imageArg;
        mThumbnail = thumbnailArg;
        mStreamUrl = streamUrlArg;
        mFeaturedThumbnail = featuredThumbnailArg;
        mCategoryTitle = categoryTitleArg;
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

    public String getStreamUrl() {
        return mStreamUrl;
    }

    public String getFeaturedThumbnail() {
        return mFeaturedThumbnail;
    }

    public String getCategoryTitle() {
        return mCategoryTitle;
    }

    @Override
    public String toString() {
        return "RadioChannel{" +
                "mId=" + mId +
                ",mTitle=" + mTitle +
                ",mImage=" + mImage +
                ",mThumbnail=" + mThumbnail +
                ",mStreamUrl=" + mStreamUrl +
                ",mFeaturedThumbnail=" + mFeaturedThumbnail +
                ",mCategoryTitle=" + mCategoryTitle +
        "}";
    }

    public RadioChannel(Parcel in) {
        mId = in.readLong();
        mTitle = in.readString();
        mImage = in.readString();
        mThumbnail = in.readString();
        mStreamUrl = in.readString();
        mFeaturedThumbnail = in.readString();
        mCategoryTitle = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mTitle);
        dest.writeString(mImage);
        dest.writeString(mThumbnail);
        dest.writeString(mStreamUrl);
        dest.writeString(mFeaturedThumbnail);
        dest.writeString(mCategoryTitle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<RadioChannel> CREATOR = new Parcelable.Creator<RadioChannel>() {
        @Override
        public RadioChannel createFromParcel(Parcel in) {
            return new RadioChannel(in);
        }

        @Override
        public RadioChannel[] newArray(int size) {
            return new RadioChannel[size];
        }
    };
}
