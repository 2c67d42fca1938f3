package com.brisatia.domain;

import java.util.Date;
import java.util.HashMap;

public final class Download {
    final long mId;
    final String mType;
    final long mCatalogId;
    final String mCatalogType;
    final long mChapterId;
    final long mNewsItemId;
    final String mEngine;
    final HashMap<String,String> mData;
    final long mFileSize;
    final boolean mDownloaded;
    final Date mCreatedAt;

    public Download(long idArg,
                    String typeArg,
                    long catalogIdArg,
                    String catalogTypeArg,
                    long chapterIdArg,
                    long newsItemIdArg,
                    String engineArg,
                    HashMap<String,String> dataArg,
                    long fileSizeArg,
                    boolean downloadedArg,
                    Date createdAtArg) {
        mId = idArg;
        mType = typeArg;
        mCatalogId = catalogIdArg;
        mCatalogType = catalogTypeArg;
        mChapterId = chapterIdArg;
        mNewsItemId = newsItemIdArg;
        mEngine = engineArg;
        mData = dataArg;
        mFileSize = fileSizeArg;
        mDownloaded = downloadedArg;
        mCreatedAt = createdAtArg;
    }

    public long getId() {
        return mId;
    }

    public String getType() {
        return mType;
    }

    public long getCatalogId() {
        return mCatalogId;
    }

    public String getCatalogType() {
        return mCatalogType;
    }

    public long getChapterId() {
        return mChapterId;
    }

    public long getNewsItemId() {
        return mNewsItemId;
    }

    public String getEngine() {
        return mEngine;
    }

    public HashMap<String,String> getData() {
        return mData;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public boolean getDownloaded() {
        return mDownloaded;
    }

    public Date getCreatedAt() {
        return mCreatedAt;
    }

    @Override
    public String toString() {
        return "Download{" +
                "mId=" + mId +
                ",mType=" + mType +
                ",mCatalogId=" + mCatalogId +
                ",mCatalogType=" + mCatalogType +
                ",mChapterId=" + mChapterId +
                ",mNewsItemId=" + mNewsItemId +
                ",mEngine=" + mEngine +
                ",mData=" + mData +
                ",mFileSize=" + mFileSize +
                ",mDownloaded=" + mDownloaded +
                ",mCreatedAt=" + mCreatedAt +
        "}";
    }
}
