/*
 * Holder pairing the call's Response with a list of scope strings, both stored once in final
 * fields by the constructor.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

import java.util.ArrayList;

/** Result of a CustomerSystemService call: its Response and what the call returns. */
public final class CustomerSystemServiceGetFacebookScopeData {
    final Response mResponse;
    final ArrayList<String> mScope;

    public CustomerSystemServiceGetFacebookScopeData(Response responseArg,
                                                     ArrayList<String> scopeArg) {
        mResponse = responseArg;
        mScope = scopeArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    /**
     * Returns the stored ArrayList itself, not a copy, so adding or removing entries through it
     * changes what every later reader of this object sees.
     */
    public ArrayList<String> getScope() {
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
