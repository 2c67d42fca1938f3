package br.com.brisatia.ubookapp;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "br.com.brisatia.ubookgo";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "brisatiaGo";
    public static final int VERSION_CODE = 590;
    public static final String VERSION_NAME = "12.1.1";
    public static final String FILE_PROVIDER = "br.com.brisatia.ubookgo.fileprovider";
    public static final String DEEPLINK = "brisatia-go";
}
