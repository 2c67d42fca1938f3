/*
 * Wraps only the Response of a token registration; the reference is kept as passed and returned
 * unchanged, and toString prints a null one as null.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/** Result of a PushSystemService call: its Response and what the call returns. */
public final class PushSystemServiceRegisterTokenData {
    final Response mResponse;

    public PushSystemServiceRegisterTokenData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "PushSystemServiceRegisterTokenData{" +
                "mResponse=" + mResponse +
                "}";
    }
}
