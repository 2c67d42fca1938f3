package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class VoucherSystemServiceCheckData {
    final Response mResponse;

    public VoucherSystemServiceCheckData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "VoucherSystemServiceCheckData{" +
                "mResponse=" + mResponse +
        "}";
    }
}
