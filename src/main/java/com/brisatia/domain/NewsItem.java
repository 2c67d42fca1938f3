package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public final class NewsItem implements Parcelable {
    final long mId;
    final long mNewsItemId;
    final long mNewsChannelId;
    final String mTitle;
    final String mContent;
    final String mAuthorDescription;
    final String mAudioUrl;
    final boolean mHasAudio;
    final String mImageFilename;
    final int mDuration;
    final Date mNewsUpdatedAt;

    public NewsItem(long idArg,
                    long newsItemIdArg,
                    long newsChannelIdArg,
                    String titleArg,
                    String contentArg,
                    String authorDescriptionArg,
                    String audioUrlArg,
                    boolean hasAudioArg,
                    String imageFilenameArg,
                    int durationArg,
                    Date newsUpdatedAtArg) {
        mId = idArg;
        mNewsItemId = newsItemIdArg;
        mNewsChannelId = newsChannelIdArg;
        mTitle = titleArg;
        mContent = contentArg;
        mAuthorDescription = authorDescriptionArg;
        mAudioUrl = audioUrlArg;
        mHasAudio = hasAudioArg;
        mImageFilename = imageFilenameArg;
        mDuration = durationArg;
        mNewsUpdatedAt = newsUpdatedAtArg;
    }

    public long getId() {
        return mId;
    }

    public long getNewsItemId() {
        return mNewsItemId;
    }

    public long getNewsChannelId() {
        return mNewsChannelId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getContent() {
        return mContent;
    }

    public String getAuthorDescription() {
        return mAuthorDescription;
    }

    public String getAudioUrl() {
        return mAudioUrl;
    }

    public boolean getHasAudio() {
        return mHasAudio;
    }

    public String getImageFilename() {
        return mImageFilename;
    }

    public int getDuration() {
        return mDuration;
    }

    public Date getNewsUpdatedAt() {
        return mNewsUpdatedAt;
    }

    @Override
    public String toString() {
        return "NewsItem{" +
                "mId=" + mId +
                ",mNewsItemId=" + mNewsItemId +
                ",mNewsChannelId=" + mNewsChannelId +
                ",mTitle=" + mTitle +
                ",mContent=" + mContent +
                ",mAuthorDescription=" + mAuthorDescription +
                ",mAudioUrl=" + mAudioUrl +
                ",mHasAudio=" + mHasAudio +
                ",mImageFilename=" + mImageFilename +
                ",mDuration=" + mDuration +
                ",mNewsUpdatedAt=" + mNewsUpdatedAt +
        "}";
    }

    public NewsItem(Parcel in) {
        mId = in.readLong();
        mNewsItemId = in.readLong();
        mNewsChannelId = in.readLong();
        mTitle = in.readString();
        mContent = in.readString();
        mAuthorDescription = in.readString();
        mAudioUrl = in.readString();
        mHasAudio = in.readByte() != 0;
        mImageFilename = in.readString();
        mDuration = in.readInt();
        mNewsUpdatedAt = new Date(in.readLong());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeLong(mNewsItemId);
        dest.writeLong(mNewsChannelId);
        dest.writeString(mTitle);
        dest.writeString(mContent);
        dest.writeString(mAuthorDescription);
        dest.writeString(mAudioUrl);
        dest.writeByte((byte) (mHasAudio ? 1 : 0));
        dest.writeString(mImageFilename);
        dest.writeInt(mDuration);
        dest.writeLong(mNewsUpdatedAt.getTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<NewsItem> CREATOR = new Parcelable.Creator<NewsItem>() {
        @Override
        public NewsItem createFromParcel(Parcel in) {
            return new NewsItem(in);
        }

        @Override
        public NewsItem[] newArray(int size) {
            return new NewsItem[size];
        }
    };
}
