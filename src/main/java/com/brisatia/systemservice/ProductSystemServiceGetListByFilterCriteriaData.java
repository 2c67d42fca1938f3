/*
 * Pairs a Response with a title and an ArrayList of Product. Each field is fixed at construction
 * to the reference passed in, and the getters return it unchanged, so callers share the list
 * rather than get a copy.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Product;
import com.brisatia.domain.Response;

import java.util.ArrayList;

/** Result of a ProductSystemService call: its Response and what the call returns. */
public final class ProductSystemServiceGetListByFilterCriteriaData {
    final Response mResponse;
    final String mTitle;
    final ArrayList<Product> mList;

    public ProductSystemServiceGetListByFilterCriteriaData(Response responseArg,
                                                           String titleArg,
                                                           ArrayList<Product> listArg) {
        mResponse = responseArg;
        mTitle = titleArg;
        mList = listArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public String getTitle() {
        return mTitle;
    }

    public ArrayList<Product> getList() {
        return mList;
    }

    @Override
    public String toString() {
        // A null title or list is rendered as the text null by string concatenation rather than
        // throwing.
        return "ProductSystemServiceGetListByFilterCriteriaData{" +
                "mResponse=" + mResponse +
                ",mTitle=" + mTitle +
                ",mList=" + mList +
                "}";
    }
}
