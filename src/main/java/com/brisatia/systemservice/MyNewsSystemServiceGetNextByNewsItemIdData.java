package com.brisatia.systemservice;

import com.brisatia.domain.NewsItem;
import com.brisatia.domain.Response;

public final class MyNewsSystemServiceGetNextByNewsItemIdData {
    final Response mResponse;
    final long mId;
    final NewsItem mNewsItem;
    final long mNewsItemId;

    public MyNewsSystemServiceGetNextByNewsItemIdData(Response responseArg,
                                                      long idArg,
                                                      NewsItem newsItemArg,
                                                      long newsItemIdArg) {
        mResponse = responseArg;
        mId = idArg;
        mNewsItem = newsItemArg;
        mNewsItemId = newsItemIdArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public long getId() {
        return mId;
    }

    public NewsItem getNewsItem() {
        return mNewsItem;
    }

    public long getNewsItemId() {
        return mNewsItemId;
    }

    @Override
    public String toString() {
        return "MyNewsSystemServiceGetNextByNewsItemIdData{" +
                "mResponse=" + mResponse +
                ",mId=" + mId +
                ",mNewsItem=" + mNewsItem +
                ",mNewsItemId=" + mNewsItemId +
        "}";
    }
}
