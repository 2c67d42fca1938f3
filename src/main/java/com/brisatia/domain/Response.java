package com.brisatia.domain;

public final class Response {
    final String mBody;
    final String mError;
    final boolean mHasError;
    final String mHttpResponse;
    final boolean mIsSuccessful;
    final String mMessage;
    final boolean mSuccess;

    public Response(String bodyArg,
                    String errorArg,
                    boolean hasErrorArg,
                    String httpResponseArg,
                    boolean isSuccessfulArg,
                    String messageArg,
                    boolean successArg) {
        mBody = bodyArg;
        mError = errorArg;
        mHasError = hasErrorArg;
        mHttpResponse = httpResponseArg;
        mIsSuccessful = isSuccessfulArg;
        mMessage = messageArg;
        mSuccess = successArg;
    }

    public String getBody() {
        return mBody;
    }

    public String getError() {
        return mError;
    }

    public boolean getHasError() {
        return mHasError;
    }

    public String getHttpResponse() {
        return mHttpResponse;
    }

    public boolean getIsSuccessful() {
        return mIsSuccessful;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean getSuccess() {
        return mSuccess;
    }

    @Override
    public String toString() {
        return "Response{" +
                "mBody=" + mBody +
                ",mError=" + mError +
                ",mHasError=" + mHasError +
                ",mHttpResponse=" + mHttpResponse +
                ",mIsSuccessful=" + mIsSuccessful +
                ",mMessage=" + mMessage +
                ",mSuccess=" + mSuccess +
        "}";
    }
}
