package com.brisatia.net.http;

/** Platform side of HttpClient, implemented by the app. */
public abstract class HttpClientPlatformService {
}
