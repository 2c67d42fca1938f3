/*
 * Keeps the Context passed at construction in a final, package-visible field and adds nothing
 * else.
 */
package com.brisatia.net.http;

import android.content.Context;

/** Android implementation of HttpClientPlatformService, created by the application at start. */
public final class HttpClientPlatformServiceImpl extends HttpClientPlatformService {
    final Context mContext;

    public HttpClientPlatformServiceImpl(Context contextArg) {
        mContext = contextArg;
    }
}
