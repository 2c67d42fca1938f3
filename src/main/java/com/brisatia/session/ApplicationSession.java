/*
 * Session object owned by the native core. shared() hands back a proxy, and getSessionId,
 * isExpired and renew each forward to native code with the proxy's handle. The checkOnly flag is
 * passed through unchanged to the native side. Each call first asserts that the destroyed flag is
 * clear, a check that runs only when Java assertions are enabled.
 */
package com.brisatia.session;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/** The current usage session; it expires and is renewed by the app. */
public abstract class ApplicationSession {
    public abstract String getSessionId();

    public abstract boolean isExpired(boolean checkOnly);

    public abstract void renew();

    public static native ApplicationSession shared();

    public static final class CppProxy extends ApplicationSession
    {
        private final long nativeRef;
        /**
         * Read by the assert in each forwarding method; nothing in this class sets it to true.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle aborts construction, so nativeRef is always nonzero.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);

        @Override
        public String getSessionId()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getSessionId(this.nativeRef);
        }
        private native String native_getSessionId(long _nativeRef);

        @Override
        public boolean isExpired(boolean checkOnly)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_isExpired(this.nativeRef, checkOnly);
        }
        private native boolean native_isExpired(long _nativeRef, boolean checkOnly);

        @Override
        public void renew()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_renew(this.nativeRef);
        }
        private native void native_renew(long _nativeRef);
    }
}
