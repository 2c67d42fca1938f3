/*
 * Pairs the Response of a pause load with the RemotePause it returned. Fields are final and set
 * once in the constructor, and getRemotePause returns the stored reference rather than a copy.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.RemotePause;
import com.brisatia.domain.Response;

/** Result of a PauseSystemService call: its Response and what the call returns. */
public final class PauseSystemServiceLoadData {
    final Response mResponse;
    final RemotePause mRemotePause;

    public PauseSystemServiceLoadData(Response responseArg,
                                      RemotePause remotePauseArg) {
        mResponse = responseArg;
        mRemotePause = remotePauseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public RemotePause getRemotePause() {
        return mRemotePause;
    }

    @Override
    public String toString() {
        return "PauseSystemServiceLoadData{" +
                "mResponse=" + mResponse +
                ",mRemotePause=" + mRemotePause +
                "}";
    }
}
