/*
 * Holds one chat thread's fields in final members and makes the object Parcelable, so Android can
 * pass a thread between components. writeToParcel writes the fields in a fixed order. The Parcel
 * constructor, reached through CREATOR, reads them back in that same order. The two must change
 * together, or later fields are read from the wrong bytes.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public final class AiChatThread implements Parcelable {
    final long mId;
    final String mUuid;
    final String mTitle;
    final boolean mRead;
    final int mUnreadCount;
    /**
     * The three dates are parcelled as epoch milliseconds, so all of them must be non-null before
     * writeToParcel, which calls getTime on each.
     */
    final Date mLastMessageReceivedAt;
    final Date mCreatedAt;
    final Date mUpdatedAt;

    public AiChatThread(long id, String uuid, String title, boolean read, int unreadCount,
                        Date lastMessageReceivedAt, Date createdAt, Date updatedAt) {
        mId = id;
        mUuid = uuid;
        mTitle = title;
        mRead = read;
        mUnreadCount = unreadCount;
        mLastMessageReceivedAt = lastMessageReceivedAt;
        mCreatedAt = createdAt;
        mUpdatedAt = updatedAt;
    }

    public long getId() {
        return mId;
    }

    public String getUuid() {
        return mUuid;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean getRead() {
        return mRead;
    }

    public int getUnreadCount() {
        return mUnreadCount;
    }

    public Date getLastMessageReceivedAt() {
        return mLastMessageReceivedAt;
    }

    public Date getCreatedAt() {
        return mCreatedAt;
    }

    public Date getUpdatedAt() {
        return mUpdatedAt;
    }

    @Override
    public String toString() {
        return "AiChatThread{" +
                "mId=" + mId +
                ",mUuid=" + mUuid +
                ",mTitle=" + mTitle +
                ",mRead=" + mRead +
                ",mUnreadCount=" + mUnreadCount +
                ",mLastMessageReceivedAt=" + mLastMessageReceivedAt +
                ",mCreatedAt=" + mCreatedAt +
                ",mUpdatedAt=" + mUpdatedAt +
                '}';
    }

    public AiChatThread(Parcel in) {
        mId = in.readLong();
        mUuid = in.readString();
        mTitle = in.readString();
        // The flag travels as one byte: true is written as 1, and any nonzero byte reads back as
        // true.
        mRead = in.readByte() != 0;
        mUnreadCount = in.readInt();
        // Each date is rebuilt from its millisecond value, so a date written as 1000 reads back as
        // one second after the epoch.
        mLastMessageReceivedAt = new Date(in.readLong());
        mCreatedAt = new Date(in.readLong());
        mUpdatedAt = new Date(in.readLong());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(mId);
        parcel.writeString(mUuid);
        parcel.writeString(mTitle);
        parcel.writeByte((byte)(mRead ? 1 : 0));
        parcel.writeInt(mUnreadCount);
        parcel.writeLong(mLastMessageReceivedAt.getTime());
        parcel.writeLong(mCreatedAt.getTime());
        parcel.writeLong(mUpdatedAt.getTime());
    }

    /**
     * Returns 0 because none of the parcelled fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<AiChatThread> CREATOR = new Creator<AiChatThread>() {
        @Override
        public AiChatThread createFromParcel(Parcel parcel) {
            return new AiChatThread(parcel);
        }

        @Override
        public AiChatThread[] newArray(int size) {
            return new AiChatThread[size];
        }
    };
}
