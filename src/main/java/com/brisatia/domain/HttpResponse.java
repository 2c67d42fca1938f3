/*
 * Immutable pair of a URL and an int code; toString prints e.g. HttpResponse{mUrl=null,mCode=404}
 * when the URL is null.
 */
package com.brisatia.domain;

public final class HttpResponse {
    final String mUrl;
    final int mCode;

    public HttpResponse(String urlArg,
                        int codeArg) {
        mUrl = urlArg;
        mCode = codeArg;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getCode() {
        return mCode;
    }

    @Override
    public String toString() {
        return "HttpResponse{" +
                "mUrl=" + mUrl +
                ",mCode=" + mCode +
                "}";
    }
}
