package com.brisatia.domain;

public final class Plan {

    public Plan() {
    }

    @Override
    public String toString() {
        return "Plan{" +
        "}";
    }
}
