/*
 * Loads and saves pause data through native code. load takes a catalog id and token and returns a
 * RemotePause with its Response, while save takes a LocalPause and returns only a Response. The
 * two calls use different pause types, so a loaded value cannot be handed back to save as it is.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.LocalPause;
import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/** Static native entry points of the pause system service. */
public abstract class PauseSystemService {
    public static native PauseSystemServiceLoadData load(long catalogId, String token);

    public static native PauseSystemServiceSaveData save(LocalPause pause);

    public static final class CppProxy extends PauseSystemService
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
