package com.brisatia.systemservice;

import com.brisatia.domain.License;
import com.brisatia.domain.Response;

import java.util.ArrayList;

public final class CustomerSystemServiceGetMyLicensesData {
    final Response mResponse;
    final ArrayList<License> mList;

    public CustomerSystemServiceGetMyLicensesData(Response responseArg,
                                                  ArrayList<License> listArg) {
        mResponse = responseArg;
        mList = listArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public ArrayList<License> getList() {
        return mList;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceGetMyLicensesData{" +
                "mResponse=" + mResponse +
                ",mList=" + mList +
        "}";
    }
}
