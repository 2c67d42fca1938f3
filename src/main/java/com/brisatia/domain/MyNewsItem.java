package com.brisatia.domain;

public final class MyNewsItem {
    final long mId;
    final long mNewsItemId;
    final NewsItem mNewsItem;
    final boolean mDownloaded;

    public MyNewsItem(long idArg,
                      long newsItemIdArg,
                      NewsItem newsItemArg,
                      boolean downloadedArg) {
        mId = idArg;
        mNewsItemId = newsItemIdArg;
        mNewsItem = newsItemArg;
        mDownloaded = downloadedArg;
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

    public boolean getDownloaded() {
        return mDownloaded;
    }

    @Override
    public String toString() {
        return "MyNewsItem{" +
                "mId=" + mId +
                ",mNewsItemId=" + mNewsItemId +
                ",mNewsItem=" + mNewsItem +
                ",mDownloaded=" + mDownloaded +
        "}";
    }
}
