package com.brisatia.systemservice;

import com.brisatia.domain.Customer;
import com.brisatia.domain.Response;

public final class CustomerSystemServiceUpdateEmailData {
    final Response mResponse;
    final Customer mCustomer;

    public CustomerSystemServiceUpdateEmailData(Response responseArg,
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
        return "CustomerSystemServiceUpdateEmailData{" +
                "mResponse=" + mResponse +
                ",mCustomer=" + mCustomer +
        "}";
    }
}
