package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceCanAccessProductData {
    final Response mResponse;
    final String mAdded;
    final String mAutoLoginToken;
    final boolean mCanAccess;
    final boolean mCanDownload;
    final String mReason;
    final String mRemoved;

    public CustomerSystemServiceCanAccessProductData(Response responseArg,
                                                     String addedArg,
                                                     String autoLoginTokenArg,
                                                     boolean canAccessArg,
                                                     boolean canDownloadArg,
                                                     String reasonArg,
                                                     String removedArg) {
        mResponse = responseArg;
        mAdded = addedArg;
        mAutoLoginToken = autoLoginTokenArg;
        mCanAccess = canAccessArg;
        mCanDownload = canDownloadArg;
        mReason = reasonArg;
        mRemoved = removedArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public String getAdded() {
        return mAdded;
    }

    public String getAutoLoginToken() {
        return mAutoLoginToken;
    }

    public boolean getCanAccess() {
        return mCanAccess;
    }

    public boolean getCanDownload() {
        return mCanDownload;
    }

    public String getReason() {
        return mReason;
    }

    public String getRemoved() {
        return mRemoved;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceCanAccessProductData{" +
                "mResponse=" + mResponse +
                ",mAdded=" + mAdded +
                ",mAutoLoginToken=" + mAutoLoginToken +
                ",mCanAccess=" + mCanAccess +
                ",mCanDownload=" + mCanDownload +
                ",mReason=" + mReason +
                ",mRemoved=" + mRemoved +
        "}";
    }
}
