/*
 * Carries only the Response of a news list update; the class holds no list, just the final
 * Response set in the constructor.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/** Result of a MyNewsSystemService call: its Response and what the call returns. */
public final class MyNewsSystemServiceUpdateListData {
    final Response mResponse;

    public MyNewsSystemServiceUpdateListData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "MyNewsSystemServiceUpdateListData{" +
                "mResponse=" + mResponse +
                "}";
    }
}
