/*
 * Reports a product removal as a Response plus a removed flag, both final and set only in the
 * constructor. toString lists them in declaration order, printing a null Response as the text
 * null.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/** Result of a MyProductSystemService call: its Response and what the call returns. */
public final class MyProductSystemServiceRemoveData {
    final Response mResponse;
    final boolean mRemoved;

    public MyProductSystemServiceRemoveData(Response responseArg,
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
        return "MyProductSystemServiceRemoveData{" +
                "mResponse=" + mResponse +
                ",mRemoved=" + mRemoved +
                "}";
    }
}
