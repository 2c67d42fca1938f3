/*
 * Holder that pairs the call's Response with a token string; both final fields are set once in the
 * constructor and returned unchanged by their getters.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/** Result of a CustomerSystemService call: its Response and what the call returns. */
public final class CustomerSystemServiceGetAutoLoginTokenData {
    final Response mResponse;
    final String mAutoLoginToken;

    public CustomerSystemServiceGetAutoLoginTokenData(Response responseArg,
                                                      String autoLoginTokenArg) {
        mResponse = responseArg;
        mAutoLoginToken = autoLoginTokenArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public String getAutoLoginToken() {
        return mAutoLoginToken;
    }

    /**
     * The token is written out in full, so any log that prints this object also records the token
     * value.
     */
    @Override
    public String toString() {
        return "CustomerSystemServiceGetAutoLoginTokenData{" +
                "mResponse=" + mResponse +
                ",mAutoLoginToken=" + mAutoLoginToken +
                "}";
    }
}
