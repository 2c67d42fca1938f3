/*
 * Holder that keeps the call's Response alongside one account string; both are fixed in the
 * constructor and read back as is by getResponse, getAccount and toString.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/** Result of a CustomerSystemService call: its Response and what the call returns. */
public final class CustomerSystemServiceGetGoogleIabObfuscatedAccountData {
    final Response mResponse;
    /**
     * Any string, including null, is accepted; toString then prints "mAccount=null" at the end.
     */
    final String mAccount;

    public CustomerSystemServiceGetGoogleIabObfuscatedAccountData(Response responseArg,
                                                                  String accountArg) {
        mResponse = responseArg;
        mAccount = accountArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public String getAccount() {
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
