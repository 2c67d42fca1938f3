package com.brisatia.domain;

public final class MyNewsItem {
    final NewsItem mNewsItem;
    final long mNewsItemId;

    public MyNewsItem(NewsItem newsItemArg,
                      long newsItemIdArg) {
        mNewsItem = newsItemArg;
        mNewsItemId = newsItemIdArg;
    }

    public NewsItem getNewsItem() {
        return mNewsItem;
    }

    public long getNewsItemId() {
        return mNewsItemId;
    }

    @Override
    public String toString() {
        return "MyNewsItem{" +
                "mNewsItem=" + mNewsItem +
                ",mNewsItemId=" + mNewsItemId +
        "}";
    }
}
