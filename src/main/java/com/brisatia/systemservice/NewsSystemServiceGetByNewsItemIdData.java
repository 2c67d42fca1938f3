/*
 * Pairs the Response of a single news item lookup with the NewsItem it returned. Both fields are
 * final and assigned once, and the constructor accepts a null item without complaint.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.NewsItem;
import com.brisatia.domain.Response;

/** Result of a NewsSystemService call: its Response and what the call returns. */
public final class NewsSystemServiceGetByNewsItemIdData {
    final Response mResponse;
    final NewsItem mNewsItem;

    public NewsSystemServiceGetByNewsItemIdData(Response responseArg,
                                                NewsItem newsItemArg) {
        mResponse = responseArg;
        mNewsItem = newsItemArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public NewsItem getNewsItem() {
        return mNewsItem;
    }

    @Override
    public String toString() {
        return "NewsSystemServiceGetByNewsItemIdData{" +
                "mResponse=" + mResponse +
                ",mNewsItem=" + mNewsItem +
                "}";
    }
}
