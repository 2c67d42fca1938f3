package com.brisatia.domain;

public final class ReferenceSearch {
    final String mTerm;

    public ReferenceSearch(String termArg) {
        mTerm = termArg;
    }

    public String getTerm() {
        return mTerm;
    }

    @Override
    public String toString() {
        return "ReferenceSearch{" +
                "mTerm=" + mTerm +
        "}";
    }
}
