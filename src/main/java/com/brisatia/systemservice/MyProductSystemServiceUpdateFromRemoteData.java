/*
 * Reports a remote update of one product: the Response and an updated flag. Because the flag is a
 * primitive, every result holds a definite true or false, whatever the Response says.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/** Result of a MyProductSystemService call: its Response and what the call returns. */
public final class MyProductSystemServiceUpdateFromRemoteData {
    final Response mResponse;
    final boolean mUpdated;

    public MyProductSystemServiceUpdateFromRemoteData(Response responseArg,
                                                      boolean updatedArg) {
        mResponse = responseArg;
        mUpdated = updatedArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public boolean getUpdated() {
        return mUpdated;
    }

    @Override
    public String toString() {
        return "MyProductSystemServiceUpdateFromRemoteData{" +
                "mResponse=" + mResponse +
                ",mUpdated=" + mUpdated +
                "}";
    }
}
