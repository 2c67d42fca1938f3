/*
 * Despite the enum name, this is an abstract class. It offers the string constant CATALOG_ITEM and
 * a CppProxy subclass that wraps a native handle.
 */
package com.brisatia.enumerator;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/** Cross-platform enum for content consumption source. */
public abstract class ContentConsumptionSourceEnum {
    public static final String CATALOG_ITEM = "catalog-item";

    public static final class CppProxy extends ContentConsumptionSourceEnum
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Rejects a zero handle with a RuntimeException before registering it with
         * NativeObjectManager, so no proxy ever holds a zero handle.
         */
        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
