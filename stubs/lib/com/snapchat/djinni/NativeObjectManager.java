package com.snapchat.djinni;

import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for djinni's support library class com.snapchat.djinni.NativeObjectManager, which no
 * registry serves. Keeps the one member the generated proxies call: register(Object, long). A
 * registered proxy's native object is released through its class's static
 * nativeDestroy(long) once the proxy has been collected.
 */
public final class NativeObjectManager {
    private static final ReferenceQueue<Object> sQueue = new ReferenceQueue<>();
    private static final Set<Cleaner> sLive = Collections.synchronizedSet(new HashSet<Cleaner>());

    private NativeObjectManager() {}

    private static final class Cleaner extends PhantomReference<Object> {
        final Class<?> mClass;
        final long mNativeRef;

        Cleaner(Object proxy, long nativeRef) {
            super(proxy, sQueue);
            mClass = proxy.getClass();
            mNativeRef = nativeRef;
        }

        void destroy() {
            try {
                Method destroy = mClass.getDeclaredMethod("nativeDestroy", long.class);
                destroy.setAccessible(true);
                destroy.invoke(null, mNativeRef);
            } catch (ReflectiveOperationException | LinkageError ignored) {
                // no native side to release
            }
        }
    }

    public static void register(Object proxy, long nativeRef) {
        releaseCollected();
        sLive.add(new Cleaner(proxy, nativeRef));
    }

    private static void releaseCollected() {
        Cleaner c;
        while ((c = (Cleaner) sQueue.poll()) != null) {
            sLive.remove(c);
            c.destroy();
        }
    }
}
