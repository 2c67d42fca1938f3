/*
 * Carries only the Response of a product list update; the final field is fixed in the constructor
 * and the getter returns it unchanged.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/** Result of a MyProductSystemService call: its Response and what the call returns. */
public final class MyProductSystemServiceUpdateListData {
    final Response mResponse;

    public MyProductSystemServiceUpdateListData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "MyProductSystemServiceUpdateListData{" +
                "mResponse=" + mResponse +
                "}";
    }
}
