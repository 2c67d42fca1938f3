/*
 * Exposes chat-message storage operations as static native methods, so every lookup, insert,
 * update, removal and count runs in native code and the Java class holds no state of its own.
 * Messages are addressed by numeric uid, by uuid string or by thread uuid, and CppProxy wraps a
 * native handle.
 */
package com.brisatia.repository;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.AiChatMessage;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AiChatMessageRepository {
    public static native AiChatMessage findById(long uid);

    public static native AiChatMessage findByUuid(String uuid);

    public static native ArrayList<AiChatMessage> findAllByThreadOrderBySequence(String threadUuid, boolean reverse);

    public static native long insert(AiChatMessage message);

    public static native long add(AiChatMessage message);

    public static native void update(long uid, AiChatMessage message);

    public static native void removeByUuid(String uuid);

    public static native void removeByThreadUuid(String threadUuid);

    public static native int countByThreadUuid(String threadUuid);

    public static native int getLatestSequenceByThreadUuid(String threadUuid);

    public static native void truncate();

    public static final class CppProxy extends AiChatMessageRepository
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Private, so no Java code outside this class can build one; a zero handle is rejected
         * before registration with djinni's NativeObjectManager.
         */
        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
