package com.brisatia.systemservice;

import com.brisatia.domain.NewsItem;
import com.brisatia.domain.Product;
import com.brisatia.domain.ProductChapter;
import com.brisatia.domain.Response;

import java.util.ArrayList;

public final class ProductSystemServiceGetData {
    final Response mResponse;
    final ProductChapter mChapter;
    final ArrayList<ProductChapter> mChapters;
    final NewsItem mNewsItem;
    final Product mProduct;

    public ProductSystemServiceGetData(Response responseArg,
                                       ProductChapter chapterArg,
                                       ArrayList<ProductChapter> chaptersArg,
                                       NewsItem newsItemArg,
                                       Product productArg) {
        mResponse = responseArg;
        mChapter = chapterArg;
        mChapters = chaptersArg;
        mNewsItem = newsItemArg;
        mProduct = productArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public ProductChapter getChapter() {
        return mChapter;
    }

    public ArrayList<ProductChapter> getChapters() {
        return mChapters;
    }

    public NewsItem getNewsItem() {
        return mNewsItem;
    }

    public Product getProduct() {
        return mProduct;
    }

    @Override
    public String toString() {
        return "ProductSystemServiceGetData{" +
                "mResponse=" + mResponse +
                ",mChapter=" + mChapter +
                ",mChapters=" + mChapters +
                ",mNewsItem=" + mNewsItem +
                ",mProduct=" + mProduct +
        "}";
    }
}
