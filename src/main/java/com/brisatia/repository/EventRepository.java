/*
 * Gives access to event records kept by the native core. Two list queries return events not yet
 * uploaded, one of them filtered by a type string and capped by an int limit, and an insert
 * returns a long.
 */
package com.brisatia.repository;

import com.brisatia.domain.Event;
import com.snapchat.djinni.NativeObjectManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/** Local storage of event records, kept by the core. */
public abstract class EventRepository {
    public static native ArrayList<Event> findAllNotUploaded();

    public static native ArrayList<Event> findAllNotUploadedByTypeAndLimit(String type, int limit);

    public static native long insert(Event event);

    public static final class CppProxy extends EventRepository
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        /**
         * Static, so it takes the handle as an argument instead of reading nativeRef.
         */
        public static native void nativeDestroy(long nativeRef);
    }
}
