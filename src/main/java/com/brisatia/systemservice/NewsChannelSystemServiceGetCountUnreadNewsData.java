package com.brisatia.systemservice;

import com.brisatia.domain.NewsChannelForCountUnreadNews;
import com.brisatia.domain.Response;

import java.util.ArrayList;

public final class NewsChannelSystemServiceGetCountUnreadNewsData {
    final Response mResponse;
    final ArrayList<NewsChannelForCountUnreadNews> mList;

    public NewsChannelSystemServiceGetCountUnreadNewsData(Response responseArg,
                                                          ArrayList<NewsChannelForCountUnreadNews> listArg) {
        mResponse = responseArg;
        mList = listArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public ArrayList<NewsChannelForCountUnreadNews> getList() {
        return mList;
    }

    @Override
    public String toString() {
        return "NewsChannelSystemServiceGetCountUnreadNewsData{" +
                "mResponse=" + mResponse +
                ",mList=" + mList +
        "}";
    }
}
