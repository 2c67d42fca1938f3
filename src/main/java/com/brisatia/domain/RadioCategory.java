package com.brisatia.domain;

public final class RadioCategory {
    final String mFeaturedThumbnail;
    final long mId;
    final String mImage;
    final Response mResponse;
    final String mStatus;
    final String mThumbnail;
    final String mTitle;

    public RadioCategory(String featuredThumbnailArg,
                         long idArg,
                         String imageArg,
                         Response responseArg,
                         String statusArg,
                         String thumbnailArg,
                         String titleArg) {
        mFeaturedThumbnail = featuredThumbnailArg;
        mId = idArg;
        mImage = imageArg;
        mResponse = responseArg;
        mStatus = statusArg;
        mThumbnail = thumbnailArg;
        mTitle = titleArg;
    }

    public String getFeaturedThumbnail() {
        return mFeaturedThumbnail;
    }

    public long getId() {
        return mId;
    }

    public String getImage() {
        return mImage;
    }

    public Response getResponse() {
        return mResponse;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public String toString() {
        return "RadioCategory{" +
                "mFeaturedThumbnail=" + mFeaturedThumbnail +
                ",mId=" + mId +
                ",mImage=" + mImage +
                ",mResponse=" + mResponse +
                ",mStatus=" + mStatus +
                ",mThumbnail=" + mThumbnail +
                ",mTitle=" + mTitle +
        "}";
    }
}
