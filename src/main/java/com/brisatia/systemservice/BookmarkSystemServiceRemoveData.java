/*
 * Keeps only the Response of the removal in a final field. The constructor stores it unchecked, so
 * a null passes straight through to getResponse.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/** Result of a BookmarkSystemService call: its Response and what the call returns. */
public final class BookmarkSystemServiceRemoveData {
    final Response mResponse;

    public BookmarkSystemServiceRemoveData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "BookmarkSystemServiceRemoveData{" +
                "mResponse=" + mResponse +
                "}";
    }
}
