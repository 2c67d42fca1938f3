/*
 * Keeps the Context it is given in a package-private field, so code in this package can read it;
 * it adds nothing else to SharedDataPlatformService.
 */
package com.brisatia.data;

import android.content.Context;

/** Android implementation of SharedDataPlatformService, created by the application at start. */
public final class SharedDataPlatformServiceImpl extends SharedDataPlatformService {
    final Context mContext;

    public SharedDataPlatformServiceImpl(Context contextArg) {
        mContext = contextArg;
    }
}
