/*
 * Pairs a Response with a single RadioChannel. Both are stored as passed and returned unchanged;
 * nothing here checks that the channel is present, so callers get whatever the constructor
 * received, null included.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.RadioChannel;
import com.brisatia.domain.Response;

/** Result of a RadioSystemService call: its Response and what the call returns. */
public final class RadioSystemServiceGetChannelData {
    final Response mResponse;
    final RadioChannel mChannel;

    public RadioSystemServiceGetChannelData(Response responseArg,
                                            RadioChannel channelArg) {
        mResponse = responseArg;
        mChannel = channelArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public RadioChannel getChannel() {
        return mChannel;
    }

    @Override
    public String toString() {
        return "RadioSystemServiceGetChannelData{" +
                "mResponse=" + mResponse +
                ",mChannel=" + mChannel +
                "}";
    }
}
