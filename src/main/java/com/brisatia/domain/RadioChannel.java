package com.brisatia.domain;

public final class RadioChannel {
    final long mId;
    final String mImage;
    final Response mResponse;
    final String mStatus;
    final String mStreamUrl;
    final String mThumbnail;
    final String mTitle;

    public RadioChannel(long idArg,
                        String imageArg,
                        Response responseArg,
                        String statusArg,
                        String streamUrlArg,
                        String thumbnailArg,
                        String titleArg) {
        mId = idArg;
        mImage = imageArg;
        mResponse = responseArg;
        mStatus = statusArg;
        mStreamUrl = streamUrlArg;
        mThumbnail = thumbnailArg;
        mTitle = titleArg;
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

    public String getStreamUrl() {
        return mStreamUrl;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public String toString() {
        return "RadioChannel{" +
                "mId=" + mId +
                ",mImage=" + mImage +
                ",mResponse=" + mResponse +
                ",mStatus=" + mStatus +
                ",mStreamUrl=" + mStreamUrl +
                ",mThumbnail=" + mThumbnail +
                ",mTitle=" + mTitle +
        "}";
    }
}
