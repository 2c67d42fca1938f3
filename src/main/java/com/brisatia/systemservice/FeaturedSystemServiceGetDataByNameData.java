package com.brisatia.systemservice;

import com.brisatia.domain.Response;

import java.util.ArrayList;

public final class FeaturedSystemServiceGetDataByNameData {
    final Response mResponse;
    final String mHeaderBehavior;
    final ArrayList<String> mList;

    public FeaturedSystemServiceGetDataByNameData(Response responseArg,
                                                  String headerBehaviorArg,
                                                  ArrayList<String> listArg) {
        mResponse = responseArg;
        mHeaderBehavior = headerBehaviorArg;
        mList = listArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public String getHeaderBehavior() {
        return mHeaderBehavior;
    }

    public ArrayList<String> getList() {
        return mList;
    }

    @Override
    public String toString() {
        return "FeaturedSystemServiceGetDataByNameData{" +
                "mResponse=" + mResponse +
                ",mHeaderBehavior=" + mHeaderBehavior +
                ",mList=" + mList +
        "}";
    }
}
