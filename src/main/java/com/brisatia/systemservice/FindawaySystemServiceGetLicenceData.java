/*
 * Pairs the Response of a licence request with the FindawayLicence it returned. Both fields are
 * final and set once, and getLicence returns the stored reference itself, not a copy.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.FindawayLicence;
import com.brisatia.domain.Response;

/** Result of a FindawaySystemService call: its Response and what the call returns. */
public final class FindawaySystemServiceGetLicenceData {
    final Response mResponse;
    final FindawayLicence mLicence;

    public FindawaySystemServiceGetLicenceData(Response responseArg,
                                               FindawayLicence licenceArg) {
        mResponse = responseArg;
        mLicence = licenceArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    /**
     * The constructor accepts null here, so a result can carry a Response with no licence.
     */
    public FindawayLicence getLicence() {
        return mLicence;
    }

    @Override
    public String toString() {
        return "FindawaySystemServiceGetLicenceData{" +
                "mResponse=" + mResponse +
                ",mLicence=" + mLicence +
                "}";
    }
}
