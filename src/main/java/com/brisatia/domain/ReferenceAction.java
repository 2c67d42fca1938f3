package com.brisatia.domain;

public final class ReferenceAction {
    final String mRefAction;
    final String mRefActionInfo;

    public ReferenceAction(String refActionArg,
                           String refActionInfoArg) {
        mRefAction = refActionArg;
        mRefActionInfo = refActionInfoArg;
    }

    public String getRefAction() {
        return mRefAction;
    }

    public String getRefActionInfo() {
        return mRefActionInfo;
    }

    @Override
    public String toString() {
        return "ReferenceAction{" +
                "mRefAction=" + mRefAction +
                ",mRefActionInfo=" + mRefActionInfo +
        "}";
    }
}
