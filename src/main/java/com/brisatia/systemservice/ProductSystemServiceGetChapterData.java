/*
 * Returns a chapter lookup as three parts: the Response, the Product the chapter belongs to, and
 * the ProductChapter itself. All three fields are final and always set together in one constructor
 * call, so they never change afterwards.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Product;
import com.brisatia.domain.ProductChapter;
import com.brisatia.domain.Response;

/** Result of a ProductSystemService call: its Response and what the call returns. */
public final class ProductSystemServiceGetChapterData {
    final Response mResponse;
    final Product mProduct;
    final ProductChapter mChapter;

    public ProductSystemServiceGetChapterData(Response responseArg,
                                              Product productArg,
                                              ProductChapter chapterArg) {
        mResponse = responseArg;
        mProduct = productArg;
        // Both object fields are stored as given, including null, with no check that the chapter
        // belongs to the product.
        mChapter = chapterArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public Product getProduct() {
        return mProduct;
    }

    public ProductChapter getChapter() {
        return mChapter;
    }

    @Override
    public String toString() {
        return "ProductSystemServiceGetChapterData{" +
                "mResponse=" + mResponse +
                ",mProduct=" + mProduct +
                ",mChapter=" + mChapter +
                "}";
    }
}
