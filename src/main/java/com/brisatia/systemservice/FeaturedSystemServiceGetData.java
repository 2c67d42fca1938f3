/*
 * Immutable result bundle holding a Response, a list of FeaturedData entries and two strings for
 * header behaviour and title. Fields are final and set once in the constructor without null
 * checks, and getList hands back the stored ArrayList itself, so a caller that modifies it changes
 * the list this object holds.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.FeaturedData;
import com.brisatia.domain.Response;

import java.util.ArrayList;

public final class FeaturedSystemServiceGetData {
    final Response mResponse;
    final ArrayList<FeaturedData> mList;
    final String mHeaderBehavior;
    final String mTitle;

    public FeaturedSystemServiceGetData(Response responseArg,
                                        ArrayList<FeaturedData> listArg,
                                        String headerBehaviorArg,
                                        String titleArg) {
        mResponse = responseArg;
        mList = listArg;
        mHeaderBehavior = headerBehaviorArg;
        mTitle = titleArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public ArrayList<FeaturedData> getList() {
        return mList;
    }

    public String getHeaderBehavior() {
        return mHeaderBehavior;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Prints every field in declaration order, with the list rendered by its own toString.
     */
    @Override
    public String toString() {
        return "FeaturedSystemServiceGetData{" +
                "mResponse=" + mResponse +
                ",mList=" + mList +
                ",mHeaderBehavior=" + mHeaderBehavior +
                ",mTitle=" + mTitle +
                "}";
    }
}
