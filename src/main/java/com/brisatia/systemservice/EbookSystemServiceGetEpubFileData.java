package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class EbookSystemServiceGetEpubFileData {
    final Response mResponse;
    final String mDrmFileUrl;
    final String mDrmKey;
    final String mFileUrl;
    final boolean mHasDrm;

    public EbookSystemServiceGetEpubFileData(Response responseArg,
                                             String drmFileUrlArg,
                                             String drmKeyArg,
                                             String fileUrlArg,
                                             boolean hasDrmArg) {
        mResponse = responseArg;
        mDrmFileUrl = drmFileUrlArg;
        mDrmKey = drmKeyArg;
        mFileUrl = fileUrlArg;
        mHasDrm = hasDrmArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public String getDrmFileUrl() {
        return mDrmFileUrl;
    }

    public String getDrmKey() {
        return mDrmKey;
    }

    public String getFileUrl() {
        return mFileUrl;
    }

    public boolean getHasDrm() {
        return mHasDrm;
    }

    @Override
    public String toString() {
        return "EbookSystemServiceGetEpubFileData{" +
                "mResponse=" + mResponse +
                ",mDrmFileUrl=" + mDrmFileUrl +
                ",mDrmKey=" + mDrmKey +
                ",mFileUrl=" + mFileUrl +
                ",mHasDrm=" + mHasDrm +
        "}";
    }
}
