package com.brisatia.domain;

public final class CustomerSubscriptionLtv {

    public CustomerSubscriptionLtv() {
    }

    @Override
    public String toString() {
        return "CustomerSubscriptionLtv{" +
        "}";
    }
}
