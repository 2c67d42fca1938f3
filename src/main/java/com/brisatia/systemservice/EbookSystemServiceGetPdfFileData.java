/*
 * Pairs the Response of a PDF fetch with its file URL; both fields are final, set once, and stored
 * as given, including null.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/** Result of a EbookSystemService call: its Response and what the call returns. */
public final class EbookSystemServiceGetPdfFileData {
    final Response mResponse;
    final String mFileUrl;

    public EbookSystemServiceGetPdfFileData(Response responseArg,
                                            String fileUrlArg) {
        mResponse = responseArg;
        mFileUrl = fileUrlArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public String getFileUrl() {
        return mFileUrl;
    }

    @Override
    public String toString() {
        // Null fields print as the text null, because string concatenation converts them that way.
        return "EbookSystemServiceGetPdfFileData{" +
                "mResponse=" + mResponse +
                ",mFileUrl=" + mFileUrl +
                "}";
    }
}
