package com.brisatia.net.http;

public final class HttpClient {

    public HttpClient() {
    }

    @Override
    public String toString() {
        return "HttpClient{" +
        "}";
    }
}
