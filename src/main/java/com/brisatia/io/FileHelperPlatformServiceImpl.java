package com.brisatia.io;

public final class FileHelperPlatformServiceImpl {

    public FileHelperPlatformServiceImpl() {
    }

    @Override
    public String toString() {
        return "FileHelperPlatformServiceImpl{" +
        "}";
    }
}
