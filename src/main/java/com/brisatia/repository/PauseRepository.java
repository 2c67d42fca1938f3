/*
 * Stores pause records in the native core. add returns a long, findByCatalogId looks one up by
 * catalog, and findFirstNotUploaded returns a single record rather than a list. Each is a static
 * native call with no proxy instance involved.
 */
package com.brisatia.repository;

import com.brisatia.domain.LocalPause;
import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/** Local storage of pause records, kept by the core. */
public abstract class PauseRepository {
    public static native long add(LocalPause pause);

    public static native LocalPause findByCatalogId(long catalogId);

    public static native LocalPause findFirstNotUploaded();

    public static final class CppProxy extends PauseRepository
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            // Registers the proxy with its handle once the handle is known to be nonzero.
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
