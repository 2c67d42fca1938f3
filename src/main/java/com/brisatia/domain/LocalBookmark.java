package com.brisatia.domain;

import java.util.ArrayList;
import java.util.HashMap;

public final class LocalBookmark {
    final long mChapterId;
    final HashMap<String,String> mData;
    final long mId;
    final ArrayList<String> mNotes;
    final String mPageIdx;
    final String mTitle;

    public LocalBookmark(long chapterIdArg,
                         HashMap<String,String> dataArg,
                         long idArg,
                         ArrayList<String> notesArg,
                         String pageIdxArg,
                         String titleArg) {
        mChapterId = chapterIdArg;
        mData = dataArg;
        mId = idArg;
        mNotes = notesArg;
        mPageIdx = pageIdxArg;
        mTitle = titleArg;
    }

    public long getChapterId() {
        return mChapterId;
    }

    public HashMap<String,String> getData() {
        return mData;
    }

    public long getId() {
        return mId;
    }

    public ArrayList<String> getNotes() {
        return mNotes;
    }

    public String getPageIdx() {
        return mPageIdx;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public String toString() {
        return "LocalBookmark{" +
                "mChapterId=" + mChapterId +
                ",mData=" + mData +
                ",mId=" + mId +
                ",mNotes=" + mNotes +
                ",mPageIdx=" + mPageIdx +
                ",mTitle=" + mTitle +
        "}";
    }
}
