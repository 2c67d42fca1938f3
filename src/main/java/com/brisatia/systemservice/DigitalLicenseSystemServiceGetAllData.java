/*
 * Holder that pairs the call's Response with an ArrayList of SubscriptionAddon entries, the result
 * type of getAll; both references are final, though the list itself stays mutable.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;
import com.brisatia.domain.SubscriptionAddon;

import java.util.ArrayList;

/** Result of a DigitalLicenseSystemService call: its Response and what the call returns. */
public final class DigitalLicenseSystemServiceGetAllData {
    final Response mResponse;
    final ArrayList<SubscriptionAddon> mList;

    public DigitalLicenseSystemServiceGetAllData(Response responseArg,
                                                 ArrayList<SubscriptionAddon> listArg) {
        mResponse = responseArg;
        mList = listArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    /**
     * Returns the stored list rather than a copy, so changes made through it are seen by every
     * later reader of this object.
     */
    public ArrayList<SubscriptionAddon> getList() {
        return mList;
    }

    @Override
    public String toString() {
        return "DigitalLicenseSystemServiceGetAllData{" +
                "mResponse=" + mResponse +
                ",mList=" + mList +
                "}";
    }
}
