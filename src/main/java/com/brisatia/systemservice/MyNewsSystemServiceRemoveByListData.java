/*
 * Reports the removal of a list of news items with one Response and a single removed flag for the
 * whole call, not one per id. Both fields are final and fixed at construction.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/** Result of a MyNewsSystemService call: its Response and what the call returns. */
public final class MyNewsSystemServiceRemoveByListData {
    final Response mResponse;
    final boolean mRemoved;

    public MyNewsSystemServiceRemoveByListData(Response responseArg,
                                               boolean removedArg) {
        mResponse = responseArg;
        mRemoved = removedArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public boolean getRemoved() {
        return mRemoved;
    }

    @Override
    public String toString() {
        return "MyNewsSystemServiceRemoveByListData{" +
                "mResponse=" + mResponse +
                ",mRemoved=" + mRemoved +
                "}";
    }
}
