package com.brisatia.domain;

public final class MyProductChapter {
    final long mChapterId;
    final boolean mDownloaded;
    final long mId;
    final String mProductChapter;

    public MyProductChapter(long chapterIdArg,
                            boolean downloadedArg,
                            long idArg,
                            String productChapterArg) {
        mChapterId = chapterIdArg;
        mDownloaded = downloadedArg;
        mId = idArg;
        mProductChapter = productChapterArg;
    }

    public long getChapterId() {
        return mChapterId;
    }

    public boolean getDownloaded() {
        return mDownloaded;
    }

    public long getId() {
        return mId;
    }

    public String getProductChapter() {
        return mProductChapter;
    }

    @Override
    public String toString() {
        return "MyProductChapter{" +
                "mChapterId=" + mChapterId +
                ",mDownloaded=" + mDownloaded +
                ",mId=" + mId +
                ",mProductChapter=" + mProductChapter +
        "}";
    }
}
