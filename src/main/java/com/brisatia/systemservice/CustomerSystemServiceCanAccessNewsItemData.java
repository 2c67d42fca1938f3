/*
 * Holder that pairs the call's Response with an access verdict and a reason string; all three
 * fields are final, set once in the constructor and afterwards only read, through the getters and
 * toString.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/** Result of a CustomerSystemService call: its Response and what the call returns. */
public final class CustomerSystemServiceCanAccessNewsItemData {
    final Response mResponse;
    /**
     * Primitive, so unlike the reason it can never be null; toString prints it as true or false.
     */
    final boolean mCanAccess;
    final String mReason;

    public CustomerSystemServiceCanAccessNewsItemData(Response responseArg,
                                                      boolean canAccessArg,
                                                      String reasonArg) {
        mResponse = responseArg;
        mCanAccess = canAccessArg;
        mReason = reasonArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public boolean getCanAccess() {
        return mCanAccess;
    }

    public String getReason() {
        return mReason;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceCanAccessNewsItemData{" +
                "mResponse=" + mResponse +
                ",mCanAccess=" + mCanAccess +
                ",mReason=" + mReason +
                "}";
    }
}
