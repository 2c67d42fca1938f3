package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public final class NewsChannel implements Parcelable {
    final long mNewsChannelId;
    final String mName;
    final String mIcon;
    final boolean mFollowing;
    final int mQuantity;
    final Date mViewedAt;
    final boolean mNotify;
    final int mWeight;

    public NewsChannel(long newsChannelIdArg,
                       String nameArg,
                       String iconArg,
                       boolean followingArg,
                       int quantityArg,
                       Date viewedAtArg,
                       boolean notifyArg,
                       int weightArg) {
        mNewsChannelId = newsChannelIdArg;
        mName = nameArg;
        mIcon = iconArg;
        mFollowing = followingArg;
        mQuantity = quantityArg;
        mViewedAt = viewedAtArg;
        mNotify = notifyArg;
        mWeight = weightArg;
    }

    public long getNewsChannelId() {
        return mNewsChannelId;
    }

    public String getName() {
        return mName;
    }

    public String getIcon() {
        return mIcon;
    }

    public boolean getFollowing() {
        return mFollowing;
    }

    public int getQuantity() {
        return mQuantity;
    }

    public Date getViewedAt() {
        return mViewedAt;
    }

    public boolean getNotify() {
        return mNotify;
    }

    public int getWeight() {
        return mWeight;
    }

    @Override
    public String toString() {
        return "NewsChannel{" +
                "mNewsChannelId=" + mNewsChannelId +
                ",mName=" + mName +
                ",mIcon=" + mIcon +
                ",mFollowing=" + mFollowing +
                ",mQuantity=" + mQuantity +
                ",mViewedAt=" + mViewedAt +
                ",mNotify=" + mNotify +
                ",mWeight=" + mWeight +
        "}";
    }

    public NewsChannel(Parcel in) {
        mNewsChannelId = in.readLong();
        mName = in.readString();
        mIcon = in.readString();
        mFollowing = in.readByte() != 0;
        mQuantity = in.readInt();
        mViewedAt = new Date(in.readLong());
        mNotify = in.readByte() != 0;
        mWeight = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mNewsChannelId);
        dest.writeString(mName);
        dest.writeString(mIcon);
        dest.writeByte((byte) (mFollowing ? 1 : 0));
        dest.writeInt(mQuantity);
        dest.writeLong(mViewedAt.getTime());
        dest.writeByte((byte) (mNotify ? 1 : 0));
        dest.writeInt(mWeight);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<NewsChannel> CREATOR = new Parcelable.Creator<NewsChannel>() {
        @Override
        public NewsChannel createFromParcel(Parcel in) {
            return new NewsChannel(in);
        }

        @Override
        public NewsChannel[] newArray(int size) {
            return new NewsChannel[size];
        }
    };
}
