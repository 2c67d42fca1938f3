package com.brisatia.io;

/** Platform side of FileHelper, implemented by the app. */
public abstract class FileHelperPlatformService {
}
