package com.brisatia.net.http;

public final class HttpClientPlatformServiceImpl {

    public HttpClientPlatformServiceImpl() {
    }

    @Override
    public String toString() {
        return "HttpClientPlatformServiceImpl{" +
        "}";
    }
}
