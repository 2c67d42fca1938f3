package com.brisatia.domain;

public final class ReferenceScreen {
    final String mRefScreenName;
    final String mRefScreenType;

    public ReferenceScreen(String refScreenNameArg,
                           String refScreenTypeArg) {
        mRefScreenName = refScreenNameArg;
        mRefScreenType = refScreenTypeArg;
    }

    public String getRefScreenName() {
        return mRefScreenName;
    }

    public String getRefScreenType() {
        return mRefScreenType;
    }

    @Override
    public String toString() {
        return "ReferenceScreen{" +
                "mRefScreenName=" + mRefScreenName +
                ",mRefScreenType=" + mRefScreenType +
        "}";
    }
}
