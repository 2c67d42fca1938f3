/*
 * Immutable pair of an error code and a message, both strings. toString prints both and shows null
 * for a missing one.
 */
package com.brisatia.domain;

public final class ResponseError {
    final String mCode;
    final String mMessage;

    public ResponseError(String codeArg,
                         String messageArg) {
        mCode = codeArg;
        mMessage = messageArg;
    }

    public String getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return "ResponseError{" +
                "mCode=" + mCode +
                ",mMessage=" + mMessage +
                "}";
    }
}
