package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceCanAccessProductChapterData {
    final Response mResponse;
    final boolean mCanAccess;

    public CustomerSystemServiceCanAccessProductChapterData(Response responseArg,
                                                            boolean canAccessArg) {
        mResponse = responseArg;
        mCanAccess = canAccessArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public boolean getCanAccess() {
        return mCanAccess;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceCanAccessProductChapterData{" +
                "mResponse=" + mResponse +
                ",mCanAccess=" + mCanAccess +
        "}";
    }
}
