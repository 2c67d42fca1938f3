/*
 * Holds the Response and the NewsItem list of one search page. It has the same shape as the
 * channel listing result but is a separate class, so one cannot be passed where the other is
 * expected.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.NewsItem;
import com.brisatia.domain.Response;

import java.util.ArrayList;

/** Result of a NewsSystemService call: its Response and what the call returns. */
public final class NewsSystemServiceSearchData {
    final Response mResponse;
    final ArrayList<NewsItem> mList;

    public NewsSystemServiceSearchData(Response responseArg,
                                       ArrayList<NewsItem> listArg) {
        mResponse = responseArg;
        mList = listArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public ArrayList<NewsItem> getList() {
        return mList;
    }

    @Override
    public String toString() {
        return "NewsSystemServiceSearchData{" +
                "mResponse=" + mResponse +
                ",mList=" + mList +
                "}";
    }
}
