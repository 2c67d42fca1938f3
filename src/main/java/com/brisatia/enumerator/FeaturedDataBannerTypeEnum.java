/*
 * Lists eight featured-banner kinds as string constants. Like the other enumerator classes, it
 * carries a proxy around a nonzero native handle.
 */
package com.brisatia.enumerator;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/** Cross-platform enum for featured data banner type. */
public abstract class FeaturedDataBannerTypeEnum {

    /**
     * Some values use snake_case, such as "no_action" and "external_url". Matching code must use
     * these exact strings and not derive them from the constant names.
     */
    public static final String BOOK = "book";
    public static final String LAYOUT = "layout";
    public static final String SECTION = "section";
    public static final String NO_ACTION = "no_action";
    public static final String EXTERNAL_URL = "external_url";
    public static final String INTERNAL_URL = "internal_url";
    public static final String POPUP_URL = "popup_url";
    public static final String PLAN = "plan";

    public static final class CppProxy extends FeaturedDataBannerTypeEnum
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // When the handle is zero, the constructor throws before NativeObjectManager.register
            // is called, so no zero handle is ever registered.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
