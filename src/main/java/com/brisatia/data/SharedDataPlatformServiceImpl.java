package com.brisatia.data;

public final class SharedDataPlatformServiceImpl {

    public SharedDataPlatformServiceImpl() {
    }

    @Override
    public String toString() {
        return "SharedDataPlatformServiceImpl{" +
        "}";
    }
}
