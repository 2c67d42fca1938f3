/*
 * Holds the outcome of an EPUB fetch: the Response plus the plain file URL, a DRM flag, and a DRM
 * file URL and key. Every field is final and set once in the constructor with no null checks. The
 * getters return the stored references unchanged.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/** Result of a EbookSystemService call: its Response and what the call returns. */
public final class EbookSystemServiceGetEpubFileData {
    final Response mResponse;
    final String mFileUrl;
    final boolean mHasDrm;
    final String mDrmFileUrl;
    final String mDrmKey;

    public EbookSystemServiceGetEpubFileData(Response responseArg,
                                             String fileUrlArg,
                                             boolean hasDrmArg,
                                             String drmFileUrlArg,
                                             String drmKeyArg) {
        mResponse = responseArg;
        mFileUrl = fileUrlArg;
        mHasDrm = hasDrmArg;
        mDrmFileUrl = drmFileUrlArg;
        mDrmKey = drmKeyArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public String getFileUrl() {
        return mFileUrl;
    }

    /**
     * The constructor does not tie this flag to the DRM strings: it accepts any URL and key, or
     * nulls, whether the flag is true or false.
     */
    public boolean getHasDrm() {
        return mHasDrm;
    }

    public String getDrmFileUrl() {
        return mDrmFileUrl;
    }

    public String getDrmKey() {
        return mDrmKey;
    }

    @Override
    public String toString() {
        // Concatenation prints any null field as the text null instead of throwing.
        return "EbookSystemServiceGetEpubFileData{" +
                "mResponse=" + mResponse +
                ",mFileUrl=" + mFileUrl +
                ",mHasDrm=" + mHasDrm +
                ",mDrmFileUrl=" + mDrmFileUrl +
                ",mDrmKey=" + mDrmKey +
                "}";
    }
}
