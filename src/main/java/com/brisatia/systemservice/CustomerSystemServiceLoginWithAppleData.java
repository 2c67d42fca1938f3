/*
 * Holder for the Response of the call and the Customer it yields, both assigned once in the
 * constructor and only read afterwards through the getters and toString.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Customer;
import com.brisatia.domain.Response;

/** Result of a CustomerSystemService call: its Response and what the call returns. */
public final class CustomerSystemServiceLoginWithAppleData {
    final Response mResponse;
    /**
     * No check is made here, so a null Customer is kept and shows up as "mCustomer=null" in
     * toString.
     */
    final Customer mCustomer;

    public CustomerSystemServiceLoginWithAppleData(Response responseArg,
                                                   Customer customerArg) {
        mResponse = responseArg;
        mCustomer = customerArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public Customer getCustomer() {
        return mCustomer;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceLoginWithAppleData{" +
                "mResponse=" + mResponse +
                ",mCustomer=" + mCustomer +
                "}";
    }
}
