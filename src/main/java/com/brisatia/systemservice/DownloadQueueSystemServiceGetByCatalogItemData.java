package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class DownloadQueueSystemServiceGetByCatalogItemData {
    final Response mResponse;
    final long mCurrentSubItemId;
    final String mEngine;
    final long mId;
    final long mItemId;
    final String mItemType;
    final int mProgress;
    final String mState;
    final int mSubItemsTotal;
    final String mSubItemsTotalDownloaded;

    public DownloadQueueSystemServiceGetByCatalogItemData(Response responseArg,
                                                          long currentSubItemIdArg,
                                                          String engineArg,
                                                          long idArg,
                                                          long itemIdArg,
                                                          String itemTypeArg,
                                                          int progressArg,
                                                          String stateArg,
                                                          int subItemsTotalArg,
                                                          String subItemsTotalDownloadedArg) {
        mResponse = responseArg;
        mCurrentSubItemId = currentSubItemIdArg;
        mEngine = engineArg;
        mId = idArg;
        mItemId = itemIdArg;
        mItemType = itemTypeArg;
        mProgress = progressArg;
        mState = stateArg;
        mSubItemsTotal = subItemsTotalArg;
        mSubItemsTotalDownloaded = subItemsTotalDownloadedArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public long getCurrentSubItemId() {
        return mCurrentSubItemId;
    }

    public String getEngine() {
        return mEngine;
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

    @Override
    public String toString() {
        return "DownloadQueueSystemServiceGetByCatalogItemData{" +
                "mResponse=" + mResponse +
                ",mCurrentSubItemId=" + mCurrentSubItemId +
                ",mEngine=" + mEngine +
                ",mId=" + mId +
                ",mItemId=" + mItemId +
                ",mItemType=" + mItemType +
                ",mProgress=" + mProgress +
                ",mState=" + mState +
                ",mSubItemsTotal=" + mSubItemsTotal +
                ",mSubItemsTotalDownloaded=" + mSubItemsTotalDownloaded +
        "}";
    }
}
