package com.brisatia.domain;

import com.brisatia.enumerator.SearchParamDownloadedTypeEnum;
import com.brisatia.enumerator.SearchParamOrderAscendingTypeEnum;

import java.util.ArrayList;

public final class MyProductSearchOptions {
    final ArrayList<String> mCatalogTypes;
    final String mSortField;
    final SearchParamOrderAscendingTypeEnum mSortFieldAscending;
    final String mAuthor;
    final SearchParamDownloadedTypeEnum mDownloadedType;
    final String mTerms;
    final long mListId;
    final boolean mOnlyWithChapters;

    public MyProductSearchOptions(ArrayList<String> catalogTypesArg,
                                  String sortFieldArg,
                                  SearchParamOrderAscendingTypeEnum sortFieldAscendingArg,
                                  String authorArg,
                                  SearchParamDownloadedTypeEnum downloadedTypeArg,
                                  String termsArg,
                                  long listIdArg,
                                  boolean onlyWithChaptersArg) {
        mCatalogTypes = catalogTypesArg;
        mSortField = sortFieldArg;
        mSortFieldAscending = sortFieldAscendingArg;
        mAuthor = authorArg;
        mDownloadedType = downloadedTypeArg;
        mTerms = termsArg;
        mListId = listIdArg;
        mOnlyWithChapters = onlyWithChaptersArg;
    }

    public ArrayList<String> getCatalogTypes() {
        return mCatalogTypes;
    }

    public String getSortField() {
        return mSortField;
    }

    public SearchParamOrderAscendingTypeEnum getSortFieldAscending() {
        return mSortFieldAscending;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public SearchParamDownloadedTypeEnum getDownloadedType() {
        return mDownloadedType;
    }

    public String getTerms() {
        return mTerms;
    }

    public long getListId() {
        return mListId;
    }

    public boolean getOnlyWithChapters() {
        return mOnlyWithChapters;
    }

    @Override
    public String toString() {
        return "MyProductSearchOptions{" +
                "mCatalogTypes=" + mCatalogTypes +
                ",mSortField=" + mSortField +
                ",mSortFieldAscending=" + mSortFieldAscending +
                ",mAuthor=" + mAuthor +
                ",mDownloadedType=" + mDownloadedType +
                ",mTerms=" + mTerms +
                ",mListId=" + mListId +
                ",mOnlyWithChapters=" + mOnlyWithChapters +
        "}";
    }
}
