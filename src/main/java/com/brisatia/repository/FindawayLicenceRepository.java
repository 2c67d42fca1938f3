/*
 * Fetches a licence record from the native core by catalog id through a single static native call.
 * The CppProxy holds only a nonzero native handle and exposes no queries.
 */
package com.brisatia.repository;

import com.brisatia.domain.FindawayLicence;
import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/** Local storage of findaway licence records, kept by the core. */
public abstract class FindawayLicenceRepository {
    public static native FindawayLicence findByCatalogId(long catalogId);

    public static final class CppProxy extends FindawayLicenceRepository
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Refusing zero keeps a proxy from ever wrapping an absent native object.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
