package com.brisatia.domain;

import java.util.Date;

public final class NewsItem {
    final String mAudioUrl;
    final String mAuthorDescription;
    final String mContent;
    final int mDuration;
    final String mImageFilename;
    final long mNewsChannelId;
    final long mNewsItemId;
    final Date mNewsUpdatedAt;
    final String mTitle;

    public NewsItem(String audioUrlArg,
                    String authorDescriptionArg,
                    String contentArg,
                    int durationArg,
                    String imageFilenameArg,
                    long newsChannelIdArg,
                    long newsItemIdArg,
                    Date newsUpdatedAtArg,
                    String titleArg) {
        mAudioUrl = audioUrlArg;
        mAuthorDescription = authorDescriptionArg;
        mContent = contentArg;
        mDuration = durationArg;
        mImageFilename = imageFilenameArg;
        mNewsChannelId = newsChannelIdArg;
        mNewsItemId = newsItemIdArg;
        mNewsUpdatedAt = newsUpdatedAtArg;
        mTitle = titleArg;
    }

    public String getAudioUrl() {
        return mAudioUrl;
    }

    public String getAuthorDescription() {
        return mAuthorDescription;
    }

    public String getContent() {
        return mContent;
    }

    public int getDuration() {
        return mDuration;
    }

    public String getImageFilename() {
        return mImageFilename;
    }

    public long getNewsChannelId() {
        return mNewsChannelId;
    }

    public long getNewsItemId() {
        return mNewsItemId;
    }

    public Date getNewsUpdatedAt() {
        return mNewsUpdatedAt;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public String toString() {
        return "NewsItem{" +
                "mAudioUrl=" + mAudioUrl +
                ",mAuthorDescription=" + mAuthorDescription +
                ",mContent=" + mContent +
                ",mDuration=" + mDuration +
                ",mImageFilename=" + mImageFilename +
                ",mNewsChannelId=" + mNewsChannelId +
                ",mNewsItemId=" + mNewsItemId +
                ",mNewsUpdatedAt=" + mNewsUpdatedAt +
                ",mTitle=" + mTitle +
        "}";
    }
}
