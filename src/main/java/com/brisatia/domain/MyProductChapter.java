/*
 * Wraps a ProductChapter with a local id, the chapter id and a downloaded flag; the four values
 * are set once and only read afterwards.
 */
package com.brisatia.domain;

public final class MyProductChapter {
    final long mId;
    /**
     * Kept apart from mProductChapter, and its getChapterId is never compared with this value
     * here. The two can differ if the caller passes mismatched values.
     */
    final long mChapterId;
    final boolean mDownloaded;
    final ProductChapter mProductChapter;

    public MyProductChapter(long idArg,
                            long chapterIdArg,
                            boolean downloadedArg,
                            ProductChapter productChapterArg) {
        mId = idArg;
        mChapterId = chapterIdArg;
        mDownloaded = downloadedArg;
        mProductChapter = productChapterArg;
    }

    public long getId() {
        return mId;
    }

    public long getChapterId() {
        return mChapterId;
    }

    public boolean getDownloaded() {
        return mDownloaded;
    }

    public ProductChapter getProductChapter() {
        return mProductChapter;
    }

    @Override
    public String toString() {
        return "MyProductChapter{" +
                "mId=" + mId +
                ",mChapterId=" + mChapterId +
                ",mDownloaded=" + mDownloaded +
                ",mProductChapter=" + mProductChapter +
                "}";
    }
}
