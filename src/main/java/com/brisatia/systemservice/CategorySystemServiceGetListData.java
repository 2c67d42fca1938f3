/*
 * Holds a Response and an ArrayList of Category, both stored in final fields by the constructor
 * and read through getters; toString prints both.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Category;
import com.brisatia.domain.Response;

import java.util.ArrayList;

/** Result of a CategorySystemService call: its Response and what the call returns. */
public final class CategorySystemServiceGetListData {
    final Response mResponse;
    final ArrayList<Category> mList;

    public CategorySystemServiceGetListData(Response responseArg,
                                            ArrayList<Category> listArg) {
        mResponse = responseArg;
        mList = listArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    /**
     * Returns the stored list reference directly, so a caller that edits it also changes this
     * holder.
     */
    public ArrayList<Category> getList() {
        return mList;
    }

    @Override
    public String toString() {
        return "CategorySystemServiceGetListData{" +
                "mResponse=" + mResponse +
                ",mList=" + mList +
                "}";
    }
}
