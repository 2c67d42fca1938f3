package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class FindawaySystemServiceGetSessionData {
    final Response mResponse;
    final String mBody;
    final String mSession;

    public FindawaySystemServiceGetSessionData(Response responseArg,
                                               String bodyArg,
                                               String sessionArg) {
        mResponse = responseArg;
        mBody = bodyArg;
        mSession = sessionArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public String getBody() {
        return mBody;
    }

    public String getSession() {
        return mSession;
    }

    @Override
    public String toString() {
        return "FindawaySystemServiceGetSessionData{" +
                "mResponse=" + mResponse +
                ",mBody=" + mBody +
                ",mSession=" + mSession +
        "}";
    }
}
