package com.brisatia.systemservice;

import com.brisatia.domain.Response;

import java.util.Date;
import java.util.HashMap;

public final class DownloadQueueSystemServiceUpdateCounterData {
    final Response mResponse;
    final String mDownloadItemType;
    final String mEngine;
    final String mErrorMessage;
    final HashMap<String,String> mExtData;
    final long mId;
    final long mItemId;
    final String mItemType;
    final Date mLatestProgressUpdate;
    final int mProgress;
    final String mState;
    final int mSubItemsTotal;
    final String mSubItemsTotalDownloaded;
    final String mUrl;

    public DownloadQueueSystemServiceUpdateCounterData(Response responseArg,
                                                       String downloadItemTypeArg,
                                                       String engineArg,
                                                       String errorMessageArg,
                                                       HashMap<String,String> extDataArg,
                                                       long idArg,
                                                       long itemIdArg,
                                                       String itemTypeArg,
                                                       Date latestProgressUpdateArg,
                                                       int progressArg,
                                                       String stateArg,
                                                       int subItemsTotalArg,
                                                       String subItemsTotalDownloadedArg,
                                                       String urlArg) {
        mResponse = responseArg;
        mDownloadItemType = downloadItemTypeArg;
        mEngine = engineArg;
        mErrorMessage = errorMessageArg;
        mExtData = extDataArg;
        mId = idArg;
        mItemId = itemIdArg;
        mItemType = itemTypeArg;
        mLatestProgressUpdate = latestProgressUpdateArg;
        mProgress = progressArg;
        mState = stateArg;
        mSubItemsTotal = subItemsTotalArg;
        mSubItemsTotalDownloaded = subItemsTotalDownloadedArg;
        mUrl = urlArg;
    }

    public Response getResponse() {
        return mResponse;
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
        return "DownloadQueueSystemServiceUpdateCounterData{" +
                "mResponse=" + mResponse +
                ",mDownloadItemType=" + mDownloadItemType +
                ",mEngine=" + mEngine +
                ",mErrorMessage=" + mErrorMessage +
                ",mExtData=" + mExtData +
                ",mId=" + mId +
                ",mItemId=" + mItemId +
                ",mItemType=" + mItemType +
                ",mLatestProgressUpdate=" + mLatestProgressUpdate +
                ",mProgress=" + mProgress +
                ",mState=" + mState +
                ",mSubItemsTotal=" + mSubItemsTotal +
                ",mSubItemsTotalDownloaded=" + mSubItemsTotalDownloaded +
                ",mUrl=" + mUrl +
        "}";
    }
}
