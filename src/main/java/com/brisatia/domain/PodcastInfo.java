package com.brisatia.domain;

public final class PodcastInfo {
    final String mAuthor;
    final String mLink;
    final String mCopyright;

    public PodcastInfo(String authorArg,
                       String linkArg,
                       String copyrightArg) {
        mAuthor = authorArg;
        mLink = linkArg;
        mCopyright = copyrightArg;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public String getLink() {
        return mLink;
    }

    public String getCopyright() {
        return mCopyright;
    }

    @Override
    public String toString() {
        return "PodcastInfo{" +
                "mAuthor=" + mAuthor +
                ",mLink=" + mLink +
                ",mCopyright=" + mCopyright +
        "}";
    }
}
