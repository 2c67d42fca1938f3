package com.brisatia.domain;

public final class ProductSeason {

    public ProductSeason() {
    }

    @Override
    public String toString() {
        return "ProductSeason{" +
        "}";
    }
}
