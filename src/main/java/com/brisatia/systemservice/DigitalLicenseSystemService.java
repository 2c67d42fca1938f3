/*
 * Exposes two static native calls whose results come back as the matching Data holders, getAll and
 * selectBook, each taking the token string last; CppProxy wraps a native handle that must be
 * nonzero.
 */
package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/** Static native entry points of the digital license system service. */
public abstract class DigitalLicenseSystemService {
    public static native DigitalLicenseSystemServiceGetAllData getAll(String token);

    public static native DigitalLicenseSystemServiceSelectBookData selectBook(long catalogId, long addonId, long subscriptionId, long requestId, String token);

    public static final class CppProxy extends DigitalLicenseSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Rejects a zero handle before registering, so NativeObjectManager never tracks a proxy
         * without a native object; being private, it cannot be called from Java outside this
         * class.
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
