/*
 * Native product classification: mapping a catalog type string to a content type string, giving a
 * product's media type, and testing whether a product is a podcast type. All three are static JNI
 * calls with no Java state behind them.
 */
package com.brisatia.helper;

import com.brisatia.domain.Product;
import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/** Static native helpers for product data. */
public abstract class ProductHelper {
    public static native String getContentTypeFromCatalogType(String catalogType);

    public static native String getProductMediaType(Product product);

    public static native boolean isPodcastType(Product product);

    public static final class CppProxy extends ProductHelper
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
