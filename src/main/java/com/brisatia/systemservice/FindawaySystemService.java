/*
 * Requests a licence for one catalog id, or a session, from native code, both under a token and a
 * useCache flag; getSession also takes renew. Each returns a holder pairing a Response with the
 * licence object or the session string.
 */
package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/** Static native entry points of the findaway system service. */
public abstract class FindawaySystemService {
    public static native FindawaySystemServiceGetLicenceData getLicence(long catalogId, String token, boolean useCache);

    /**
     * Parameter order differs from getLicence: useCache comes before token here, so swapped string
     * and boolean arguments would not compile, but the order must still be kept.
     */
    public static native FindawaySystemServiceGetSessionData getSession(boolean useCache, String token, boolean renew);

    public static final class CppProxy extends FindawaySystemService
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
