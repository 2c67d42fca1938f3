/*
 * Pairs a Response with an ArrayList of Category. The constructor keeps the references it gets and
 * the getters return them as they are, so no defensive copy is made and a null list stays null.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Category;
import com.brisatia.domain.Response;

import java.util.ArrayList;

/** Result of a SubcategorySystemService call: its Response and what the call returns. */
public final class SubcategorySystemServiceGetListData {
    final Response mResponse;
    final ArrayList<Category> mList;

    public SubcategorySystemServiceGetListData(Response responseArg,
                                               ArrayList<Category> listArg) {
        mResponse = responseArg;
        mList = listArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public ArrayList<Category> getList() {
        return mList;
    }

    @Override
    public String toString() {
        return "SubcategorySystemServiceGetListData{" +
                "mResponse=" + mResponse +
                ",mList=" + mList +
                "}";
    }
}
