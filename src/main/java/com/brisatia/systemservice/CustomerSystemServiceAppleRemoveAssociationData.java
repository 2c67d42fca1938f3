/*
 * Holder with the call's Response as its only state; it is fixed in the constructor, and toString
 * prints it inside the class name, showing "null" when no Response was passed.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/** Result of a CustomerSystemService call: its Response and what the call returns. */
public final class CustomerSystemServiceAppleRemoveAssociationData {
    final Response mResponse;

    public CustomerSystemServiceAppleRemoveAssociationData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceAppleRemoveAssociationData{" +
                "mResponse=" + mResponse +
                "}";
    }
}
