/*
 * Result holder with one final Response set at construction. getResponse returns it and toString
 * prints it between braces.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/** Result of a BookmarkSystemService call: its Response and what the call returns. */
public final class BookmarkSystemServiceAddData {
    final Response mResponse;

    public BookmarkSystemServiceAddData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "BookmarkSystemServiceAddData{" +
                "mResponse=" + mResponse +
                "}";
    }
}
