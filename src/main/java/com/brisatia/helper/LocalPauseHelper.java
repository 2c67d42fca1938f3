/*
 * Single native conversion from a RemotePause plus a token string to a LocalPause, with no
 * Java-side logic. The nested CppProxy checks that its handle is nonzero and registers it with
 * NativeObjectManager.
 */
package com.brisatia.helper;

import com.brisatia.domain.LocalPause;
import com.brisatia.domain.RemotePause;
import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/** Static native helpers for local pause data. */
public abstract class LocalPauseHelper {
    /**
     * The token is passed straight through; nothing here checks it for null or empty.
     */
    public static native LocalPause createFromRemotePause(RemotePause remotePause, String token);

    public static final class CppProxy extends LocalPauseHelper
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
