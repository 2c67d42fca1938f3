package com.brisatia.systemservice;

import com.brisatia.domain.License;
import com.brisatia.domain.Response;

import java.util.ArrayList;

public final class MyProductSystemServiceRemoveData {
    final Response mResponse;
    final String mAdded;
    final ArrayList<License> mLicenses;
    final String mRemoved;

    public MyProductSystemServiceRemoveData(Response responseArg,
                                            String addedArg,
                                            ArrayList<License> licensesArg,
                                            String removedArg) {
        mResponse = responseArg;
        mAdded = addedArg;
        mLicenses = licensesArg;
        mRemoved = removedArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public String getAdded() {
        return mAdded;
    }

    public ArrayList<License> getLicenses() {
        return mLicenses;
    }

    public String getRemoved() {
        return mRemoved;
    }

    @Override
    public String toString() {
        return "MyProductSystemServiceRemoveData{" +
                "mResponse=" + mResponse +
                ",mAdded=" + mAdded +
                ",mLicenses=" + mLicenses +
                ",mRemoved=" + mRemoved +
        "}";
    }
}
