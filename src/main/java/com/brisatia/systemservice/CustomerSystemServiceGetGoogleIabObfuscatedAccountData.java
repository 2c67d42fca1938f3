package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceGetGoogleIabObfuscatedAccountData {
    final Response mResponse;
    final int mAccount;

    public CustomerSystemServiceGetGoogleIabObfuscatedAccountData(Response responseArg,
                                                                  int accountArg) {
        mResponse = responseArg;
        mAccount = accountArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public int getAccount() {
        return mAccount;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceGetGoogleIabObfuscatedAccountData{" +
                "mResponse=" + mResponse +
                ",mAccount=" + mAccount +
        "}";
    }
}
