package com.brisatia.domain;

public final class MyNewsItem {
    final long mId;
    final long mNewsItemId;
    final NewsItem mNewsItem;

    public MyNewsItem(long idArg,
                      long newsItemIdArg,
                      NewsItem newsItemArg) {
        mId = idArg;
        mNewsItemId = newsItemIdArg;
        mNewsItem = newsItemArg;
    }

    public long getId() {
        return mId;
    }

    public long getNewsItemId() {
        return mNewsItemId;
    }

    public NewsItem getNewsItem() {
        return mNewsItem;
    }

    @Override
    public String toString() {
        return "MyNewsItem{" +
                "mId=" + mId +
                ",mNewsItemId=" + mNewsItemId +
                ",mNewsItem=" + mNewsItem +
        "}";
    }
}
