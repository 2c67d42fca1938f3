/*
 * Forwards events to native code: process and send take one Event, processList takes a list and an
 * int limit, and each returns a holder whose only content is a Response.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Event;
import com.snapchat.djinni.NativeObjectManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/** Static native entry points of the event system service. */
public abstract class EventSystemService {
    public static native EventSystemServiceProcessData process(Event event);

    /**
     * The ArrayList goes to native code as given, and no Java code here reads limit, so how it
     * bounds the list is settled on the native side.
     */
    public static native EventSystemServiceProcessListData processList(ArrayList<Event> events, int limit);

    public static native EventSystemServiceSendData send(Event event);

    public static final class CppProxy extends EventSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected before registration, leaving nothing registered on
            // failure.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
