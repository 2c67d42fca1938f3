package com.brisatia.domain;

import java.util.HashMap;

public final class Download {
    final HashMap<String,String> mData;
    final boolean mDownloaded;
    final long mId;
    final String mRequest;

    public Download(HashMap<String,String> dataArg,
                    boolean downloadedArg,
                    long idArg,
                    String requestArg) {
        mData = dataArg;
        mDownloaded = downloadedArg;
        mId = idArg;
        mRequest = requestArg;
    }

    public HashMap<String,String> getData() {
        return mData;
    }

    public boolean getDownloaded() {
        return mDownloaded;
    }

    public long getId() {
        return mId;
    }

    public String getRequest() {
        return mRequest;
    }

    @Override
    public String toString() {
        return "Download{" +
                "mData=" + mData +
                ",mDownloaded=" + mDownloaded +
                ",mId=" + mId +
                ",mRequest=" + mRequest +
        "}";
    }
}
