/*
 * Pairs a Response with the Voucher that check returns. It has the same shape as the result of use
 * but is a distinct type, so the two results cannot be passed for each other.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;
import com.brisatia.domain.Voucher;

/** Result of a VoucherSystemService call: its Response and what the call returns. */
public final class VoucherSystemServiceCheckData {
    final Response mResponse;
    final Voucher mVoucher;

    public VoucherSystemServiceCheckData(Response responseArg,
                                         Voucher voucherArg) {
        mResponse = responseArg;
        mVoucher = voucherArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public Voucher getVoucher() {
        return mVoucher;
    }

    @Override
    public String toString() {
        return "VoucherSystemServiceCheckData{" +
                "mResponse=" + mResponse +
                ",mVoucher=" + mVoucher +
                "}";
    }
}
