package com.brisatia.domain;

public final class FeaturedDataLayout {

    public FeaturedDataLayout() {
    }

    @Override
    public String toString() {
        return "FeaturedDataLayout{" +
        "}";
    }
}
