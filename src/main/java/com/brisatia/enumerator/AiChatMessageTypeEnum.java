/*
 * Holds the four chat message kinds as string constants. It also has a proxy that wraps a native
 * handle only if that handle is nonzero, and registers it with djinni's NativeObjectManager.
 */
package com.brisatia.enumerator;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/** Cross-platform enum for AI chat message type. */
public abstract class AiChatMessageTypeEnum {

    /**
     * These are compile-time constant Strings, so the compiler copies each value into every class
     * that reads it; after changing a value, recompile those classes.
     */
    public static final String QUESTION = "question";
    public static final String ANSWER = "answer";
    public static final String ERROR = "error";
    public static final String SUBSCRIPTION = "subscription";

    public static final class CppProxy extends AiChatMessageTypeEnum
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // The zero check runs before any field is set or the handle is registered, so a proxy
            // never wraps a zero handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
