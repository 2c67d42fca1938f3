package com.brisatia.systemservice;

import com.brisatia.domain.License;
import com.brisatia.domain.Response;

import java.util.ArrayList;

public final class CustomerSystemServiceGetMyLicensesData {
    final Response mResponse;
    final ArrayList<License> mLicenses;

    public CustomerSystemServiceGetMyLicensesData(Response responseArg,
                                                  ArrayList<License> licensesArg) {
        mResponse = responseArg;
        mLicenses = licensesArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public ArrayList<License> getLicenses() {
        return mLicenses;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceGetMyLicensesData{" +
                "mResponse=" + mResponse +
                ",mLicenses=" + mLicenses +
        "}";
    }
}
