/*
 * Immutable record of one chat message: numeric and string identifiers, the thread it belongs to,
 * a type string, its text and a creation time. Fields are set once in the constructor and only
 * read back through getters.
 */
package com.brisatia.domain;

import java.util.Date;

public final class AiChatMessage {
    final long mUid;
    final String mUuid;
    final String mThreadUuid;
    final String mType;
    final String mContent;
    /**
     * The Date passed in is stored as is and returned by getCreatedAt, so changing that Date
     * object elsewhere changes this message too.
     */
    final Date mCreatedAt;

    public AiChatMessage(long uidArg,
                         String uuidArg,
                         String threadUuidArg,
                         String typeArg,
                         String contentArg,
                         Date createdAtArg) {
        mUid = uidArg;
        mUuid = uuidArg;
        mThreadUuid = threadUuidArg;
        mType = typeArg;
        mContent = contentArg;
        mCreatedAt = createdAtArg;
    }

    public long getUid() {
        return mUid;
    }

    public String getUuid() {
        return mUuid;
    }

    public String getThreadUuid() {
        return mThreadUuid;
    }

    public String getType() {
        return mType;
    }

    public String getContent() {
        return mContent;
    }

    public Date getCreatedAt() {
        return mCreatedAt;
    }

    @Override
    public String toString() {
        return "AiChatMessage{" +
                "mUid=" + mUid +
                ",mUuid=" + mUuid +
                ",mThreadUuid=" + mThreadUuid +
                ",mType=" + mType +
                ",mContent=" + mContent +
                ",mCreatedAt=" + mCreatedAt +
                "}";
    }
}
