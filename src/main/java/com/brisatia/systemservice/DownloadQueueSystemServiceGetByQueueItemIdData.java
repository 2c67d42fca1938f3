package com.brisatia.systemservice;

import com.brisatia.domain.Response;

import java.util.Date;
import java.util.HashMap;

public final class DownloadQueueSystemServiceGetByQueueItemIdData {
    final Response mResponse;
    final long mCurrentSubItemId;
    final String mDownloadItemType;
    final String mEngine;
    final String mErrorMessage;
    final HashMap<String,String> mExtData;
    final long mGetListId;
    final long mId;
    final long mItemId;
    final String mItemType;
    final Date mLatestProgressUpdate;
    final int mProgress;
    final String mState;
    final long mSubItemId;
    final int mSubItemsTotal;
    final String mSubItemsTotalDownloaded;
    final String mUrl;

    public DownloadQueueSystemServiceGetByQueueItemIdData(Response responseArg,
                                                          long currentSubItemIdArg,
                                                          String downloadItemTypeArg,
                                                          String engineArg,
                                                          String errorMessageArg,
                                                          HashMap<String,String> extDataArg,
                                                          long getListIdArg,
                                                          long idArg,
                                                          long itemIdArg,
                                                          String itemTypeArg,
                                                          Date latestProgressUpdateArg,
                                                          int progressArg,
                                                          String stateArg,
                                                          long subItemIdArg,
                                                          int subItemsTotalArg,
                                                          String subItemsTotalDownloadedArg,
                                                          String urlArg) {
        mResponse = responseArg;
        mCurrentSubItemId = currentSubItemIdArg;
        mDownloadItemType = downloadItemTypeArg;
        mEngine = engineArg;
        mErrorMessage = errorMessageArg;
        mExtData = extDataArg;
        mGetListId = getListIdArg;
        mId = idArg;
        mItemId = itemIdArg;
        mItemType = itemTypeArg;
        mLatestProgressUpdate = latestProgressUpdateArg;
        mProgress = progressArg;
        mState = stateArg;
        mSubItemId = subItemIdArg;
        mSubItemsTotal = subItemsTotalArg;
        mSubItemsTotalDownloaded = subItemsTotalDownloadedArg;
        mUrl = urlArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public long getCurrentSubItemId() {
        return mCurrentSubItemId;
    }

    public String getDownloadItemType() {
        return mDownloadItemType;
    }

    public String getEngine() {
        return mEngine;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public HashMap<String,String> getExtData() {
        return mExtData;
    }

    public long getGetListId() {
        return mGetListId;
    }

    public long getId() {
        return mId;
    }

    public long getItemId() {
        return mItemId;
    }

    public String getItemType() {
        return mItemType;
    }

    public Date getLatestProgressUpdate() {
        return mLatestProgressUpdate;
    }

    public int getProgress() {
        return mProgress;
    }

    public String getState() {
        return mState;
    }

    public long getSubItemId() {
        return mSubItemId;
    }

    public int getSubItemsTotal() {
        return mSubItemsTotal;
    }

    public String getSubItemsTotalDownloaded() {
        return mSubItemsTotalDownloaded;
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public String toString() {
        return "DownloadQueueSystemServiceGetByQueueItemIdData{" +
                "mResponse=" + mResponse +
                ",mCurrentSubItemId=" + mCurrentSubItemId +
                ",mDownloadItemType=" + mDownloadItemType +
                ",mEngine=" + mEngine +
                ",mErrorMessage=" + mErrorMessage +
                ",mExtData=" + mExtData +
                ",mGetListId=" + mGetListId +
                ",mId=" + mId +
                ",mItemId=" + mItemId +
                ",mItemType=" + mItemType +
                ",mLatestProgressUpdate=" + mLatestProgressUpdate +
                ",mProgress=" + mProgress +
                ",mState=" + mState +
                ",mSubItemId=" + mSubItemId +
                ",mSubItemsTotal=" + mSubItemsTotal +
                ",mSubItemsTotalDownloaded=" + mSubItemsTotalDownloaded +
                ",mUrl=" + mUrl +
        "}";
    }
}
