/*
 * Pairs a Response with an ArrayList of RadioChannel. The list reference is kept and handed back
 * without copying, so a caller that sorts or filters the list in place changes it for every other
 * holder of this result.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.RadioChannel;
import com.brisatia.domain.Response;

import java.util.ArrayList;

/** Result of a RadioSystemService call: its Response and what the call returns. */
public final class RadioSystemServiceGetChannelsByCategoryData {
    final Response mResponse;
    final ArrayList<RadioChannel> mChannels;

    public RadioSystemServiceGetChannelsByCategoryData(Response responseArg,
                                                       ArrayList<RadioChannel> channelsArg) {
        mResponse = responseArg;
        mChannels = channelsArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public ArrayList<RadioChannel> getChannels() {
        return mChannels;
    }

    @Override
    public String toString() {
        // Null fields print as null.
        return "RadioSystemServiceGetChannelsByCategoryData{" +
                "mResponse=" + mResponse +
                ",mChannels=" + mChannels +
                "}";
    }
}
