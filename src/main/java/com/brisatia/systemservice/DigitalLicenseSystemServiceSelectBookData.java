/*
 * Holder whose only state is the Response returned by selectBook; the constructor stores it
 * unchecked and getResponse and toString read it back.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/** Result of a DigitalLicenseSystemService call: its Response and what the call returns. */
public final class DigitalLicenseSystemServiceSelectBookData {
    final Response mResponse;

    public DigitalLicenseSystemServiceSelectBookData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "DigitalLicenseSystemServiceSelectBookData{" +
                "mResponse=" + mResponse +
                "}";
    }
}
