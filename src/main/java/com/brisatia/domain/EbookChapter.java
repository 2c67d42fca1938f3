package com.brisatia.domain;

public final class EbookChapter {
    final String mTitle;
    final int mChapterIndex;
    final String mChapterPos;

    public EbookChapter(String titleArg,
                        int chapterIndexArg,
                        String chapterPosArg) {
        mTitle = titleArg;
        mChapterIndex = chapterIndexArg;
        mChapterPos = chapterPosArg;
    }

    public String getTitle() {
        return mTitle;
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
                "mTitle=" + mTitle +
                ",mChapterIndex=" + mChapterIndex +
                ",mChapterPos=" + mChapterPos +
        "}";
    }
}
