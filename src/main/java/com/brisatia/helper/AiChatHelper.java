/*
 * Exposes static native factories that return chat threads and messages built by native code. Each
 * typed message factory takes a thread id and a message id plus text; the two no-argument
 * factories take no input at all. The nested proxy wraps a nonzero native handle, as in the other
 * helpers.
 */
package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.AiChatMessage;
import com.brisatia.domain.AiChatThread;

public abstract class AiChatHelper {

    public static native AiChatThread createThread();

    public static native AiChatMessage createMessage();

    /**
     * Only the question factory takes two texts, the question and a separate content string. The
     * answer, error and subscription factories take a single text argument, named answer in all
     * three.
     */
    public static native AiChatMessage createQuestionMessage(String threadId, String messageId, String question, String content);

    public static native AiChatMessage createAnswerMessage(String threadId, String messageId, String answer);

    public static native AiChatMessage createErrorMessage(String threadId, String messageId, String answer);

    public static native AiChatMessage createSubscriptionMessage(String threadId, String messageId, String answer);

    public static final class CppProxy extends AiChatHelper
    {
        private final long nativeRef;
        private final java.util.concurrent.atomic.AtomicBoolean destroyed = new java.util.concurrent.atomic.AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
