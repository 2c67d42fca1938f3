/*
 * Pairs a Response with one PodcastInfo. Both references are kept exactly as passed, so either is
 * null if the caller passed null, and the getters return them unchanged.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.PodcastInfo;
import com.brisatia.domain.Response;

/** Result of a ProductSystemService call: its Response and what the call returns. */
public final class ProductSystemServiceGetPodcastInfoByCatalogIdData {
    final Response mResponse;
    final PodcastInfo mPodcastInfo;

    public ProductSystemServiceGetPodcastInfoByCatalogIdData(Response responseArg,
                                                             PodcastInfo podcastInfoArg) {
        mResponse = responseArg;
        mPodcastInfo = podcastInfoArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public PodcastInfo getPodcastInfo() {
        return mPodcastInfo;
    }

    @Override
    public String toString() {
        // Concatenation uses the PodcastInfo's own toString; a null one prints as null.
        return "ProductSystemServiceGetPodcastInfoByCatalogIdData{" +
                "mResponse=" + mResponse +
                ",mPodcastInfo=" + mPodcastInfo +
                "}";
    }
}
