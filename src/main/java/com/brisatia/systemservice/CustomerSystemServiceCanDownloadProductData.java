/*
 * Holder for the call's Response together with a download flag and a reason string, all assigned
 * once in the constructor; no field is validated, so a null Response or reason is kept as given.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/** Result of a CustomerSystemService call: its Response and what the call returns. */
public final class CustomerSystemServiceCanDownloadProductData {
    final Response mResponse;
    /**
     * Primitive, so it always reads true or false; only the Response and the reason can be
     * missing.
     */
    final boolean mCanDownload;
    final String mReason;

    public CustomerSystemServiceCanDownloadProductData(Response responseArg,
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

    @Override
    public String toString() {
        return "CustomerSystemServiceCanDownloadProductData{" +
                "mResponse=" + mResponse +
                ",mCanDownload=" + mCanDownload +
                ",mReason=" + mReason +
                "}";
    }
}
