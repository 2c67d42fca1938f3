/*
 * Immutable holder that pairs a Response with a url String. Both are set once in the constructor
 * and read back through getters, and toString prints both fields.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/** Result of a AdsSystemService call: its Response and what the call returns. */
public final class AdsSystemServiceGetInfoData {
    final Response mResponse;
    /**
     * May be null, since the constructor stores whatever it receives without checks.
     */
    final String mUrl;

    public AdsSystemServiceGetInfoData(Response responseArg,
                                       String urlArg) {
        mResponse = responseArg;
        mUrl = urlArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public String toString() {
        return "AdsSystemServiceGetInfoData{" +
                "mResponse=" + mResponse +
                ",mUrl=" + mUrl +
                "}";
    }
}
