/*
 * Sets and reads marketplace endpoints held by native code. Six setters store base URLs and six
 * getters return URLs for the same areas: site, API, media, news media, Dimo and Dimo media.
 * Further lookups map a numeric remote marketplace id to a Marketplace or its URL, and string
 * checks work on the current marketplace id. The first four getters drop "Base" from their names,
 * for example setMarketplaceApiBaseUrl beside getMarketplaceApiUrl, while the two Dimo getters
 * keep it.
 */
package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.Marketplace;

public abstract class MarketplaceHelper {

    public static native void setMarketplaceBaseUrl(String baseUrl);

    public static native void setMarketplaceApiBaseUrl(String baseUrl);

    public static native void setMarketplaceMediaBaseUrl(String baseUrl);

    public static native void setMarketplaceNewsMediaBaseUrl(String baseUrl);

    public static native void setMarketplaceDimoBaseUrl(String baseUrl);

    public static native void setMarketplaceDimoMediaBaseUrl(String baseUrl);

    public static native String getMarketplaceUrl();

    public static native String getMarketplaceApiUrl();

    public static native String getMarketplaceMediaUrl();

    public static native String getMarketplaceNewsMediaUrl();

    public static native String getMarketplaceDimoBaseUrl();

    public static native String getMarketplaceDimoMediaBaseUrl();

    public static native String getMarketplaceId();

    /**
     * Remote ids are 64-bit longs. The string id from getMarketplaceId and accepted by
     * isMarketplace is a separate identifier, and no method here converts between the two.
     */
    public static native Marketplace getMarketplaceByRemoteMarketplaceId(long remoteMarketplaceId);

    public static native String getMarketplaceUrlByRemoteMarketplaceId(long remoteMarketplaceId);

    public static native boolean isMarketplace(String marketplaceId);

    /**
     * create takes no id and returns a Marketplace built by native code, unlike the lookup above.
     */
    public static native Marketplace create();

    public static final class CppProxy extends MarketplaceHelper
    {
        private final long nativeRef;
        private final java.util.concurrent.atomic.AtomicBoolean destroyed = new java.util.concurrent.atomic.AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
