/*
 * Immutable record of one bookmark: local and remote ids, the chapter and catalog it points to, a
 * time and page index, three Dates for when it was bookmarked, created and updated, a token and
 * notes, uploaded and removed flags, a type string and a string map of extra data. It is
 * Parcelable; writeToParcel and the Parcel constructor cover all sixteen fields in the same
 * sequence, which is the entire parcel format, so any change to the field list must be made to
 * both in step.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.HashMap;

public final class LocalBookmark implements Parcelable {
    final long mId;
    final long mChapterId;
    final long mCatalogId;
    final String mCatalogType;
    /**
     * The time is an int while the page index is a long, so they are written with writeInt and
     * writeLong and must be read back with the matching calls.
     */
    final int mTime;
    final long mPageIdx;
    final Date mBookmarkedAt;
    final String mToken;
    final String mNotes;
    final long mRemoteId;
    final boolean mUploaded;
    final boolean mRemoved;
    final String mType;
    /**
     * The map and the three Dates are stored by reference, so objects the caller keeps, or gets
     * back from the getters, are shared with this bookmark.
     */
    final HashMap<String,String> mData;
    final Date mCreatedAt;
    final Date mUpdatedAt;

    public LocalBookmark(long idArg,
                         long chapterIdArg,
                         long catalogIdArg,
                         String catalogTypeArg,
                         int timeArg,
                         long pageIdxArg,
                         Date bookmarkedAtArg,
                         String tokenArg,
                         String notesArg,
                         long remoteIdArg,
                         boolean uploadedArg,
                         boolean removedArg,
                         String typeArg,
                         HashMap<String,String> dataArg,
                         Date createdAtArg,
                         Date updatedAtArg) {
        mId = idArg;
        mChapterId = chapterIdArg;
        mCatalogId = catalogIdArg;
        mCatalogType = catalogTypeArg;
        mTime = timeArg;
        mPageIdx = pageIdxArg;
        mBookmarkedAt = bookmarkedAtArg;
        mToken = tokenArg;
        mNotes = notesArg;
        mRemoteId = remoteIdArg;
        mUploaded = uploadedArg;
        mRemoved = removedArg;
        mType = typeArg;
        mData = dataArg;
        mCreatedAt = createdAtArg;
        mUpdatedAt = updatedAtArg;
    }

    public long getId() {
        return mId;
    }

    public long getChapterId() {
        return mChapterId;
    }

    public long getCatalogId() {
        return mCatalogId;
    }

    public String getCatalogType() {
        return mCatalogType;
    }

    public int getTime() {
        return mTime;
    }

    public long getPageIdx() {
        return mPageIdx;
    }

    public Date getBookmarkedAt() {
        return mBookmarkedAt;
    }

    public String getToken() {
        return mToken;
    }

    public String getNotes() {
        return mNotes;
    }

    public long getRemoteId() {
        return mRemoteId;
    }

    public boolean getUploaded() {
        return mUploaded;
    }

    public boolean getRemoved() {
        return mRemoved;
    }

    public String getType() {
        return mType;
    }

    public HashMap<String,String> getData() {
        return mData;
    }

    public Date getCreatedAt() {
        return mCreatedAt;
    }

    public Date getUpdatedAt() {
        return mUpdatedAt;
    }

    /**
     * Prints every field in declaration order, Dates through Date.toString and the map through
     * HashMap.toString.
     */
    @Override
    public String toString() {
        return "LocalBookmark{" +
                "mId=" + mId +
                ",mChapterId=" + mChapterId +
                ",mCatalogId=" + mCatalogId +
                ",mCatalogType=" + mCatalogType +
                ",mTime=" + mTime +
                ",mPageIdx=" + mPageIdx +
                ",mBookmarkedAt=" + mBookmarkedAt +
                ",mToken=" + mToken +
                ",mNotes=" + mNotes +
                ",mRemoteId=" + mRemoteId +
                ",mUploaded=" + mUploaded +
                ",mRemoved=" + mRemoved +
                ",mType=" + mType +
                ",mData=" + mData +
                ",mCreatedAt=" + mCreatedAt +
                ",mUpdatedAt=" + mUpdatedAt +
                "}";
    }

    public LocalBookmark(Parcel in) {
        mId = in.readLong();
        mChapterId = in.readLong();
        mCatalogId = in.readLong();
        mCatalogType = in.readString();
        mTime = in.readInt();
        mPageIdx = in.readLong();
        // Each Date is rebuilt from the epoch milliseconds writeToParcel stored, giving an equal
        // but new object.
        mBookmarkedAt = new Date(in.readLong());
        mToken = in.readString();
        mNotes = in.readString();
        mRemoteId = in.readLong();
        mUploaded = in.readByte() != 0;
        mRemoved = in.readByte() != 0;
        mType = in.readString();
        // Starts from a new empty HashMap that readMap fills, so an empty map written comes back
        // as an empty map.
        mData = new HashMap<>();
        in.readMap(mData, getClass().getClassLoader());
        mCreatedAt = new Date(in.readLong());
        mUpdatedAt = new Date(in.readLong());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeLong(mChapterId);
        dest.writeLong(mCatalogId);
        dest.writeString(mCatalogType);
        dest.writeInt(mTime);
        dest.writeLong(mPageIdx);
        // getTime is called on all three Dates, so each must be non-null when the bookmark is
        // parcelled.
        dest.writeLong(mBookmarkedAt.getTime());
        dest.writeString(mToken);
        dest.writeString(mNotes);
        dest.writeLong(mRemoteId);
        // Uploaded then removed, each as one byte, 1 or 0; swapping these two lines without
        // swapping the reads would exchange the flags with no error, e.g. an uploaded, not removed
        // bookmark would come back removed and not uploaded.
        dest.writeByte((byte) (mUploaded ? 1 : 0));
        dest.writeByte((byte) (mRemoved ? 1 : 0));
        dest.writeString(mType);
        dest.writeMap(mData);
        dest.writeLong(mCreatedAt.getTime());
        dest.writeLong(mUpdatedAt.getTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<LocalBookmark> CREATOR = new Parcelable.Creator<LocalBookmark>() {
        @Override
        public LocalBookmark createFromParcel(Parcel in) {
            return new LocalBookmark(in);
        }

        @Override
        public LocalBookmark[] newArray(int size) {
            return new LocalBookmark[size];
        }
    };
}
