package com.brisatia.domain;

import java.util.ArrayList;

public final class EbookChapter {
    final String mChapterIndex;
    final ArrayList<String> mChapterPos;

    public EbookChapter(String chapterIndexArg,
                        ArrayList<String> chapterPosArg) {
        mChapterIndex = chapterIndexArg;
        mChapterPos = chapterPosArg;
    }

    public String getChapterIndex() {
        return mChapterIndex;
    }

    public ArrayList<String> getChapterPos() {
        return mChapterPos;
    }

    @Override
    public String toString() {
        return "EbookChapter{" +
                "mChapterIndex=" + mChapterIndex +
                ",mChapterPos=" + mChapterPos +
        "}";
    }
}
