package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceGetFacebookScopeData {
    final Response mResponse;
    final String mScope;

    public CustomerSystemServiceGetFacebookScopeData(Response responseArg,
                                                     String scopeArg) {
        mResponse = responseArg;
        mScope = scopeArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public String getScope() {
        return mScope;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceGetFacebookScopeData{" +
                "mResponse=" + mResponse +
                ",mScope=" + mScope +
        "}";
    }
}
