package com.brisatia.domain;

public final class DownloadQueueItem {
    final String mErrorMessage;
    final int mProgress;
    final String mState;

    public DownloadQueueItem(String errorMessageArg,
                             int progressArg,
                             String stateArg) {
        mErrorMessage = errorMessageArg;
        mProgress = progressArg;
        mState = stateArg;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public int getProgress() {
        return mProgress;
    }

    public String getState() {
        return mState;
    }

    @Override
    public String toString() {
        return "DownloadQueueItem{" +
                "mErrorMessage=" + mErrorMessage +
                ",mProgress=" + mProgress +
                ",mState=" + mState +
        "}";
    }
}
