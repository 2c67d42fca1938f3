/*
 * Holds the Response and the ProductChapter list from a chapters request. getList returns the
 * stored ArrayList itself, not a copy, so a caller that reorders it changes the order every holder
 * of this result sees.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.ProductChapter;
import com.brisatia.domain.Response;

import java.util.ArrayList;

/** Result of a ProductSystemService call: its Response and what the call returns. */
public final class ProductSystemServiceGetChaptersData {
    final Response mResponse;
    final ArrayList<ProductChapter> mList;

    public ProductSystemServiceGetChaptersData(Response responseArg,
                                               ArrayList<ProductChapter> listArg) {
        mResponse = responseArg;
        mList = listArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public ArrayList<ProductChapter> getList() {
        return mList;
    }

    @Override
    public String toString() {
        return "ProductSystemServiceGetChaptersData{" +
                "mResponse=" + mResponse +
                ",mList=" + mList +
                "}";
    }
}
