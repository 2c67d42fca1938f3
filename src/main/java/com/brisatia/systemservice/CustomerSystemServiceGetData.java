package com.brisatia.systemservice;

import com.brisatia.domain.Customer;
import com.brisatia.domain.Response;
import com.brisatia.domain.ResponseError;

public final class CustomerSystemServiceGetData {
    final Response mResponse;
    final Customer mCustomer;
    final ResponseError mError;

    public CustomerSystemServiceGetData(Response responseArg,
                                        Customer customerArg,
                                        ResponseError errorArg) {
        mResponse = responseArg;
        mCustomer = customerArg;
        mError = errorArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public Customer getCustomer() {
        return mCustomer;
    }

    public ResponseError getError() {
        return mError;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceGetData{" +
                "mResponse=" + mResponse +
                ",mCustomer=" + mCustomer +
                ",mError=" + mError +
        "}";
    }
}
