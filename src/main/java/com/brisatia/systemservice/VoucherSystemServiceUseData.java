package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class VoucherSystemServiceUseData {
    final Response mResponse;
    final String mVoucher;

    public VoucherSystemServiceUseData(Response responseArg,
                                       String voucherArg) {
        mResponse = responseArg;
        mVoucher = voucherArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public String getVoucher() {
        return mVoucher;
    }

    @Override
    public String toString() {
        return "VoucherSystemServiceUseData{" +
                "mResponse=" + mResponse +
                ",mVoucher=" + mVoucher +
        "}";
    }
}
