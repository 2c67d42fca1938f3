/*
 * Result holder for a request: a success flag, a message, a separate has-error flag with its
 * ResponseError, and the HttpResponse. The constructor stores all five as given and does not tie
 * the flags together. Success, hasError and a null or non-null error can therefore appear in any
 * combination.
 */
package com.brisatia.domain;

public final class Response {
    final boolean mSuccess;
    final String mMessage;
    final boolean mHasError;
    final ResponseError mError;
    final HttpResponse mHttpResponse;

    public Response(boolean successArg,
                    String messageArg,
                    boolean hasErrorArg,
                    ResponseError errorArg,
                    HttpResponse httpResponseArg) {
        mSuccess = successArg;
        mMessage = messageArg;
        mHasError = hasErrorArg;
        mError = errorArg;
        mHttpResponse = httpResponseArg;
    }

    public boolean getSuccess() {
        return mSuccess;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * Read this alongside getError, because the flag and the error object are set independently.
     */
    public boolean getHasError() {
        return mHasError;
    }

    public ResponseError getError() {
        return mError;
    }

    public HttpResponse getHttpResponse() {
        return mHttpResponse;
    }

    @Override
    public String toString() {
        return "Response{" +
                "mSuccess=" + mSuccess +
                ",mMessage=" + mMessage +
                ",mHasError=" + mHasError +
                ",mError=" + mError +
                ",mHttpResponse=" + mHttpResponse +
                "}";
    }
}
