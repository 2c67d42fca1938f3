/*
 * Pairs a Response with an ArrayList of Product; both are stored and returned by reference, with
 * no copy or null check, so the list a getter hands out is the one the constructor received.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Product;
import com.brisatia.domain.Response;

import java.util.ArrayList;

/** Result of a ProductSystemService call: its Response and what the call returns. */
public final class ProductSystemServiceGetListByRecommendationData {
    final Response mResponse;
    final ArrayList<Product> mList;

    public ProductSystemServiceGetListByRecommendationData(Response responseArg,
                                                           ArrayList<Product> listArg) {
        mResponse = responseArg;
        mList = listArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public ArrayList<Product> getList() {
        return mList;
    }

    @Override
    public String toString() {
        // Null fields print as null here.
        return "ProductSystemServiceGetListByRecommendationData{" +
                "mResponse=" + mResponse +
                ",mList=" + mList +
                "}";
    }
}
