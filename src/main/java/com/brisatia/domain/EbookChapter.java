package com.brisatia.domain;

public final class EbookChapter {
    final String mName;
    final int mChapterIndex;
    final String mChapterPos;

    public EbookChapter(String nameArg,
                        int chapterIndexArg,
                        String chapterPosArg) {
        mName = nameArg;
        mChapterIndex = chapterIndexArg;
        mChapterPos = chapterPosArg;
    }

    public String getName() {
        return mName;
    }

    public int getChapterIndex() {
        return mChapterIndex;
    }

    public String getChapterPos() {
        return mChapterPos;
    }

    @Override
    public String toString() {
        return "EbookChapter{" +
                "mName=" + mName +
                ",mChapterIndex=" + mChapterIndex +
                ",mChapterPos=" + mChapterPos +
        "}";
    }
}
