/*
 * Exposes chat-thread operations as static native methods, each returning a dedicated result
 * object from native code. Threads are addressed by uuid string; initialize, generate and
 * sendQuestion all return AiChatSystemServiceThreadMessageData, so a new or continued exchange
 * comes back as one response plus its thread, question and answer.
 */
package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.AiChatQuestion;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AiChatSystemService {
    public static native AiChatSystemServiceGetThreadsData getThreads();

    public static native AiChatSystemServiceChangeThreadTitleData changeThreadTitle(String threadUuid, String title);

    public static native AiChatSystemServiceGetThreadMessagesData getThreadMessages(String threadUuid, boolean read);

    public static native AiChatSystemServiceThreadMessageData initialize(AiChatQuestion question);

    public static native AiChatSystemServiceThreadMessageData generate(String threadUuid, String promptType);

    public static native AiChatSystemServiceMarkAllMessagesReadData markAllMessagesRead(String threadUuid);

    public static native AiChatSystemServiceRemoveThreadData removeThread(String threadUuid, boolean removeMessages);

    public static native AiChatSystemServiceThreadMessageData sendQuestion(AiChatQuestion question);

    public static final class CppProxy extends AiChatSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Throws a RuntimeException on a zero native handle before it is stored or registered with
         * djinni's NativeObjectManager, so a constructed proxy always holds a non-zero reference.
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
