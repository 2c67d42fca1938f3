/*
 * Bundles one call's Response with a Product and its ArrayList of ProductChapter. The constructor
 * stores each argument as given and the getters return those same references, so nothing is copied
 * and edits to the chapter list show through every holder of this object.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Product;
import com.brisatia.domain.ProductChapter;
import com.brisatia.domain.Response;

import java.util.ArrayList;

/** Result of a ProductSystemService call: its Response and what the call returns. */
public final class ProductSystemServiceGetData {
    final Response mResponse;
    final Product mProduct;
    final ArrayList<ProductChapter> mChapters;

    public ProductSystemServiceGetData(Response responseArg,
                                       Product productArg,
                                       ArrayList<ProductChapter> chaptersArg) {
        mResponse = responseArg;
        mProduct = productArg;
        mChapters = chaptersArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public Product getProduct() {
        return mProduct;
    }

    public ArrayList<ProductChapter> getChapters() {
        return mChapters;
    }

    @Override
    public String toString() {
        // String concatenation prints a null field as the text null, so a result without a product
        // or chapters still formats.
        return "ProductSystemServiceGetData{" +
                "mResponse=" + mResponse +
                ",mProduct=" + mProduct +
                ",mChapters=" + mChapters +
                "}";
    }
}
