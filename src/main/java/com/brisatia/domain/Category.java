package com.brisatia.domain;

public final class Category {
    final long mId;
    final String mName;

    public Category(long idArg,
                    String nameArg) {
        mId = idArg;
        mName = nameArg;
    }

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return "Category{" +
                "mId=" + mId +
                ",mName=" + mName +
        "}";
    }
}
