package com.brisatia.helper;

import com.brisatia.domain.Event;
import com.snapchat.djinni.NativeObjectManager;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class EventHelper {
    public static native Event changeId(Event event, long id);

    public static native Event createWithData(String type, Map<String,String> data);

    public static native void sync(Event event);


    public static final class CppProxy extends EventHelper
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
