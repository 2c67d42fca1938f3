/*
 * Derives reference records from a URL string in native code: getReferenceActionByUrl yields a
 * ReferenceAction and getReferenceUtmByUrl a ReferenceUtm. Both are static native calls, and
 * CppProxy only wraps a nonzero native handle.
 */
package com.brisatia.helper;

import com.brisatia.domain.ReferenceAction;
import com.brisatia.domain.ReferenceUtm;
import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/** Static native helpers for reference data. */
public abstract class ReferenceHelper {
    public static native ReferenceAction getReferenceActionByUrl(String url);

    public static native ReferenceUtm getReferenceUtmByUrl(String url);

    public static final class CppProxy extends ReferenceHelper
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
