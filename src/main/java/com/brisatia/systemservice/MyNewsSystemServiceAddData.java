/*
 * Reports a news add: the Response and whether the item was added. The flag is a primitive
 * boolean, so it is always true or false, never null, unlike the Response reference.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/** Result of a MyNewsSystemService call: its Response and what the call returns. */
public final class MyNewsSystemServiceAddData {
    final Response mResponse;
    final boolean mAdded;

    public MyNewsSystemServiceAddData(Response responseArg,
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
        return "MyNewsSystemServiceAddData{" +
                "mResponse=" + mResponse +
                ",mAdded=" + mAdded +
                "}";
    }
}
