/*
 * Holder with a single final Response set by the constructor; getResponse returns it and toString
 * embeds it after the class name, printing "null" when the constructor received null.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/** Result of a CustomerSystemService call: its Response and what the call returns. */
public final class CustomerSystemServiceFacebookRemoveAssociationData {
    final Response mResponse;

    public CustomerSystemServiceFacebookRemoveAssociationData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceFacebookRemoveAssociationData{" +
                "mResponse=" + mResponse +
                "}";
    }
}
