/*
 * Holder that keeps the call's Response next to a download verdict and its reason; the three final
 * fields are set by the constructor and exposed only through getters and toString.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/** Result of a CustomerSystemService call: its Response and what the call returns. */
public final class CustomerSystemServiceCanDownloadNewsItemData {
    final Response mResponse;
    final boolean mCanDownload;
    final String mReason;

    public CustomerSystemServiceCanDownloadNewsItemData(Response responseArg,
                                                        boolean canDownloadArg,
                                                        String reasonArg) {
        mResponse = responseArg;
        mCanDownload = canDownloadArg;
        mReason = reasonArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public boolean getCanDownload() {
        return mCanDownload;
    }

    public String getReason() {
        return mReason;
    }

    /**
     * Fields are joined in declaration order, so a denied result with no reason renders as
     * "...,mCanDownload=false,mReason=null}".
     */
    @Override
    public String toString() {
        return "CustomerSystemServiceCanDownloadNewsItemData{" +
                "mResponse=" + mResponse +
                ",mCanDownload=" + mCanDownload +
                ",mReason=" + mReason +
                "}";
    }
}
