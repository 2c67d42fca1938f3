/*
 * Static native time helpers: the current time as a java.util.Date, the current timestamp in
 * seconds or in milliseconds returned as a String rather than a number, and a Date formatted to a
 * String. The proxy rejects a zero pointer before registering with NativeObjectManager.
 */
package com.brisatia.time;

import com.snapchat.djinni.NativeObjectManager;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/** Date and time helpers shared with the core. */
public abstract class DateTime {
    public static native Date getCurrentDateTime();

    public static native String getCurrentTimestampInSecondsAsString();

    public static native String getCurrentTimestampInMillisecondsAsString();

    public static native String getStringFromDateTime(Date dateTime);

    public static final class CppProxy extends DateTime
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
