/*
 * Wraps only the Response of saving default reader settings, in a final field set at construction.
 * getResponse returns it and toString prints it, and there is no other payload.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/** Result of a CustomerSettingsSystemService call: its Response and what the call returns. */
public final class CustomerSettingsSystemServiceSaveDefaultReaderSettingsData {
    final Response mResponse;

    public CustomerSettingsSystemServiceSaveDefaultReaderSettingsData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSettingsSystemServiceSaveDefaultReaderSettingsData{" +
                "mResponse=" + mResponse +
                "}";
    }
}
