package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public final class ProductChapter implements Parcelable {
    final long mChapterId;
    final long mCatalogId;
    final String mTitle;
    final String mSynopsis;
    final String mCoverImage;
    final String mMostCommonColor;
    final String mFileUrl;
    final long mDuration;
    final Date mPubDate;
    final int mRevision;

    public ProductChapter(long chapterIdArg,
                          long catalogIdArg,
                          String titleArg,
                          String synopsisArg,
                          String coverImageArg,
                          String mostCommonColorArg,
                          String fileUrlArg,
                          long durationArg,
                          Date pubDateArg,
                          int revisionArg) {
        mChapterId = chapterIdArg;
        mCatalogId = catalogIdArg;
        mTitle = titleArg;
        mSynopsis = synopsisArg;
        mCoverImage = coverImageArg;
        mMostCommonColor = mostCommonColorArg;
        mFileUrl = fileUrlArg;
        mDuration = durationArg;
        mPubDate = pubDateArg;
        mRevision = revisionArg;
    }

    public long getChapterId() {
        return mChapterId;
    }

    public long getCatalogId() {
        return mCatalogId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSynopsis() {
        return mSynopsis;
    }

    public String getCoverImage() {
        return mCoverImage;
    }

    public String getMostCommonColor() {
        return mMostCommonColor;
    }

    public String getFileUrl() {
        return mFileUrl;
    }

    public long getDuration() {
        return mDuration;
    }

    public Date getPubDate() {
        return mPubDate;
    }

    public int getRevision() {
        return mRevision;
    }

    @Override
    public String toString() {
        return "ProductChapter{" +
                "mChapterId=" + mChapterId +
                ",mCatalogId=" + mCatalogId +
                ",mTitle=" + mTitle +
                ",mSynopsis=" + mSynopsis +
                ",mCoverImage=" + mCoverImage +
                ",mMostCommonColor=" + mMostCommonColor +
                ",mFileUrl=" + mFileUrl +
                ",mDuration=" + mDuration +
                ",mPubDate=" + mPubDate +
                ",mRevision=" + mRevision +
        "}";
    }

    public ProductChapter(Parcel in) {
        mChapterId = in.readLong();
        mCatalogId = in.readLong();
        mTitle = in.readString();
        mSynopsis = in.readString();
        mCoverImage = in.readString();
        mMostCommonColor = in.readString();
        mFileUrl = in.readString();
        mDuration = in.readLong();
        mPubDate = new Date(in.readLong());
        mRevision = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mChapterId);
        dest.writeLong(mCatalogId);
        dest.writeString(mTitle);
        dest.writeString(mSynopsis);
        dest.writeString(mCoverImage);
        dest.writeString(mMostCommonColor);
        dest.writeString(mFileUrl);
        dest.writeLong(mDuration);
        dest.writeLong(mPubDate.getTime());
        dest.writeInt(mRevision);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ProductChapter> CREATOR = new Parcelable.Creator<ProductChapter>() {
        @Override
        public ProductChapter createFromParcel(Parcel in) {
            return new ProductChapter(in);
        }

        @Override
        public ProductChapter[] newArray(int size) {
            return new ProductChapter[size];
        }
    };
}
