package com.brisatia.domain;

public final class PodcastInfo {
    final String mCopyright;

    public PodcastInfo(String copyrightArg) {
        mCopyright = copyrightArg;
    }

    public String getCopyright() {
        return mCopyright;
    }

    @Override
    public String toString() {
        return "PodcastInfo{" +
                "mCopyright=" + mCopyright +
        "}";
    }
}
