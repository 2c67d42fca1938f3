package com.brisatia.data;

/** Platform side of SharedData, implemented by the app. */
public abstract class SharedDataPlatformService {
}
