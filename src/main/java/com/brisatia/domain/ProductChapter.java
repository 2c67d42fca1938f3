package com.brisatia.domain;

import java.util.ArrayList;
import java.util.Date;

public final class ProductChapter {
    final long mChapterId;
    final String mCoverImage;
    final int mDuration;
    final String mMostCommonColor;
    final Date mPubDate;
    final ArrayList<String> mSynopsis;
    final String mTitle;

    public ProductChapter(long chapterIdArg,
                          String coverImageArg,
                          int durationArg,
                          String mostCommonColorArg,
                          Date pubDateArg,
                          ArrayList<String> synopsisArg,
                          String titleArg) {
        mChapterId = chapterIdArg;
        mCoverImage = coverImageArg;
        mDuration = durationArg;
        mMostCommonColor = mostCommonColorArg;
        mPubDate = pubDateArg;
        mSynopsis = synopsisArg;
        mTitle = titleArg;
    }

    public long getChapterId() {
        return mChapterId;
    }

    public String getCoverImage() {
        return mCoverImage;
    }

    public int getDuration() {
        return mDuration;
    }

    public String getMostCommonColor() {
        return mMostCommonColor;
    }

    public Date getPubDate() {
        return mPubDate;
    }

    public ArrayList<String> getSynopsis() {
        return mSynopsis;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public String toString() {
        return "ProductChapter{" +
                "mChapterId=" + mChapterId +
                ",mCoverImage=" + mCoverImage +
                ",mDuration=" + mDuration +
                ",mMostCommonColor=" + mMostCommonColor +
                ",mPubDate=" + mPubDate +
                ",mSynopsis=" + mSynopsis +
                ",mTitle=" + mTitle +
        "}";
    }
}
