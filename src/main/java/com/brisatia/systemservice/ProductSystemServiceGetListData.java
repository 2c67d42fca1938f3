/*
 * Holds a Response, an ArrayList of Product and a title. Nothing is validated or copied: the
 * constructor keeps the references it is given and each getter returns its field as is, so a null
 * passed in comes back out as null.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Product;
import com.brisatia.domain.Response;

import java.util.ArrayList;

/** Result of a ProductSystemService call: its Response and what the call returns. */
public final class ProductSystemServiceGetListData {
    final Response mResponse;
    final ArrayList<Product> mList;
    final String mTitle;

    public ProductSystemServiceGetListData(Response responseArg,
                                           ArrayList<Product> listArg,
                                           String titleArg) {
        mResponse = responseArg;
        mList = listArg;
        mTitle = titleArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public ArrayList<Product> getList() {
        return mList;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public String toString() {
        // String concatenation turns null fields into the text null.
        return "ProductSystemServiceGetListData{" +
                "mResponse=" + mResponse +
                ",mList=" + mList +
                ",mTitle=" + mTitle +
                "}";
    }
}
