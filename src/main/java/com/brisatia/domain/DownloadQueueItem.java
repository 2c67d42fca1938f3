package com.brisatia.domain;

import com.brisatia.enumerator.DownloadStateEnum;

import java.util.Date;
import java.util.HashMap;

public final class DownloadQueueItem {
    final String mId;
    final String mDownloadItemType;
    final DownloadStateEnum mState;
    final long mItemId;
    final String mItemType;
    final long mSubItemId;
    final long mCurrentSubItemId;
    final int mSubItemsTotal;
    final int mSubItemsTotalDownloaded;
    final int mProgress;
    final Date mLatestProgressUpdate;
    final String mErrorMessage;
    final String mUrl;
    final HashMap<String,String> mExtData;
    final String mEngine;

    public DownloadQueueItem(String idArg,
                             String downloadItemTypeArg,
                             DownloadStateEnum stateArg,
                             long itemIdArg,
                             String itemTypeArg,
                             long subItemIdArg,
                             long currentSubItemIdArg,
                             int subItemsTotalArg,
                             int subItemsTotalDownloadedArg,
                             int progressArg,
                             Date latestProgressUpdateArg,
                             String errorMessageArg,
                             String urlArg,
                             HashMap<String,String> extDataArg,
                             String engineArg) {
        mId = idArg;
        mDownloadItemType = downloadItemTypeArg;
        mState = stateArg;
        mItemId = itemIdArg;
        mItemType = itemTypeArg;
        mSubItemId = subItemIdArg;
        mCurrentSubItemId = currentSubItemIdArg;
        mSubItemsTotal = subItemsTotalArg;
        mSubItemsTotalDownloaded = subItemsTotalDownloadedArg;
        mProgress = progressArg;
        mLatestProgressUpdate = latestProgressUpdateArg;
        mErrorMessage = errorMessageArg;
        mUrl = urlArg;
        mExtData = extDataArg;
        mEngine = engineArg;
    }

    public String getId() {
        return mId;
    }

    public String getDownloadItemType() {
        return mDownloadItemType;
    }

    public DownloadStateEnum getState() {
        return mState;
    }

    public long getItemId() {
        return mItemId;
    }

    public String getItemType() {
        return mItemType;
    }

    public long getSubItemId() {
        return mSubItemId;
    }

    public long getCurrentSubItemId() {
        return mCurrentSubItemId;
    }

    public int getSubItemsTotal() {
        return mSubItemsTotal;
    }

    public int getSubItemsTotalDownloaded() {
        return mSubItemsTotalDownloaded;
    }

    public int getProgress() {
        return mProgress;
    }

    public Date getLatestProgressUpdate() {
        return mLatestProgressUpdate;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public String getUrl() {
        return mUrl;
    }

    public HashMap<String,String> getExtData() {
        return mExtData;
    }

    public String getEngine() {
        return mEngine;
    }

    @Override
    public String toString() {
        return "DownloadQueueItem{" +
                "mId=" + mId +
                ",mDownloadItemType=" + mDownloadItemType +
                ",mState=" + mState +
                ",mItemId=" + mItemId +
                ",mItemType=" + mItemType +
                ",mSubItemId=" + mSubItemId +
                ",mCurrentSubItemId=" + mCurrentSubItemId +
                ",mSubItemsTotal=" + mSubItemsTotal +
                ",mSubItemsTotalDownloaded=" + mSubItemsTotalDownloaded +
                ",mProgress=" + mProgress +
                ",mLatestProgressUpdate=" + mLatestProgressUpdate +
                ",mErrorMessage=" + mErrorMessage +
                ",mUrl=" + mUrl +
                ",mExtData=" + mExtData +
                ",mEngine=" + mEngine +
        "}";
    }
}
