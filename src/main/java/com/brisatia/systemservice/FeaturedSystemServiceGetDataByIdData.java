package com.brisatia.systemservice;

import com.brisatia.domain.Response;

import java.util.ArrayList;

public final class FeaturedSystemServiceGetDataByIdData {
    final Response mResponse;
    final String mHeaderBehavior;
    final ArrayList<String> mList;
    final String mTitle;

    public FeaturedSystemServiceGetDataByIdData(Response responseArg,
                                                String headerBehaviorArg,
                                                ArrayList<String> listArg,
                                                String titleArg) {
        mResponse = responseArg;
        mHeaderBehavior = headerBehaviorArg;
        mList = listArg;
        mTitle = titleArg;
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

    public String getTitle() {
        return mTitle;
    }

    @Override
    public String toString() {
        return "FeaturedSystemServiceGetDataByIdData{" +
                "mResponse=" + mResponse +
                ",mHeaderBehavior=" + mHeaderBehavior +
                ",mList=" + mList +
                ",mTitle=" + mTitle +
        "}";
    }
}
