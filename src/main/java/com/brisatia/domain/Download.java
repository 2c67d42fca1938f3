package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.HashMap;

public final class Download implements Parcelable {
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

    public Download(Parcel in) {
        mId = in.readLong();
        mType = in.readString();
        mCatalogId = in.readLong();
        mCatalogType = in.readString();
        mChapterId = in.readLong();
        mNewsItemId = in.readLong();
        mEngine = in.readString();
        mData = new HashMap<>();
        in.readMap(mData, getClass().getClassLoader());
        mFileSize = in.readLong();
        mDownloaded = in.readByte() != 0;
        mCreatedAt = new Date(in.readLong());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mType);
        dest.writeLong(mCatalogId);
        dest.writeString(mCatalogType);
        dest.writeLong(mChapterId);
        dest.writeLong(mNewsItemId);
        dest.writeString(mEngine);
        dest.writeMap(mData);
        dest.writeLong(mFileSize);
        dest.writeByte((byte) (mDownloaded ? 1 : 0));
        dest.writeLong(mCreatedAt.getTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Download> CREATOR = new Parcelable.Creator<Download>() {
        @Override
        public Download createFromParcel(Parcel in) {
            return new Download(in);
        }

        @Override
        public Download[] newArray(int size) {
            return new Download[size];
        }
    };
}
