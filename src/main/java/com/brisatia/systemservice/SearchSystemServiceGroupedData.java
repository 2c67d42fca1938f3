/*
 * Keeps a Response with two separate ArrayList of Product, one for audiobooks and one for ebooks,
 * so grouped answers both kinds in one result. Each list is stored and returned by reference, and
 * either is null if the constructor got null.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Product;
import com.brisatia.domain.Response;

import java.util.ArrayList;

/** Result of a SearchSystemService call: its Response and what the call returns. */
public final class SearchSystemServiceGroupedData {
    final Response mResponse;
    final ArrayList<Product> mAudiobookList;
    final ArrayList<Product> mEbookList;

    public SearchSystemServiceGroupedData(Response responseArg,
                                          ArrayList<Product> audiobookListArg,
                                          ArrayList<Product> ebookListArg) {
        mResponse = responseArg;
        mAudiobookList = audiobookListArg;
        mEbookList = ebookListArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public ArrayList<Product> getAudiobookList() {
        return mAudiobookList;
    }

    public ArrayList<Product> getEbookList() {
        return mEbookList;
    }

    @Override
    public String toString() {
        // Both lists print through ArrayList.toString, which lists each Product's own toString.
        return "SearchSystemServiceGroupedData{" +
                "mResponse=" + mResponse +
                ",mAudiobookList=" + mAudiobookList +
                ",mEbookList=" + mEbookList +
                "}";
    }
}
