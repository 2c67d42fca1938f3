/*
 * Carries only the Response of saving a LocalPause; nothing else from the save is returned, and
 * the final field is fixed at construction.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/** Result of a PauseSystemService call: its Response and what the call returns. */
public final class PauseSystemServiceSaveData {
    final Response mResponse;

    public PauseSystemServiceSaveData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "PauseSystemServiceSaveData{" +
                "mResponse=" + mResponse +
                "}";
    }
}
