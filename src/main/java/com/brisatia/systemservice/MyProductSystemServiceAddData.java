/*
 * Reports a product add as a Response plus an added flag. The two are independent fields, and
 * nothing here requires the flag to agree with the Response.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/** Result of a MyProductSystemService call: its Response and what the call returns. */
public final class MyProductSystemServiceAddData {
    final Response mResponse;
    final boolean mAdded;

    public MyProductSystemServiceAddData(Response responseArg,
                                         boolean addedArg) {
        mResponse = responseArg;
        mAdded = addedArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public boolean getAdded() {
        return mAdded;
    }

    @Override
    public String toString() {
        return "MyProductSystemServiceAddData{" +
                "mResponse=" + mResponse +
                ",mAdded=" + mAdded +
                "}";
    }
}
