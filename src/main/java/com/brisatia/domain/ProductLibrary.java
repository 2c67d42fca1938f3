package com.brisatia.domain;

public final class ProductLibrary {

    public ProductLibrary() {
    }

    @Override
    public String toString() {
        return "ProductLibrary{" +
        "}";
    }
}
