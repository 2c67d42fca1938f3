/*
 * Keeps nothing but the Response. The constructor stores it unchecked, so a null argument gives a
 * holder whose getResponse returns null.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/** Result of a AiChatSystemService call: its Response and what the call returns. */
public final class AiChatSystemServiceRemoveThreadData {
    final Response mResponse;

    public AiChatSystemServiceRemoveThreadData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "AiChatSystemServiceRemoveThreadData{" +
                "mResponse=" + mResponse +
                "}";
    }
}
