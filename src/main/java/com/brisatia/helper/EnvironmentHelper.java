/*
 * Answers build-flavor questions and builds file-system locations through native code. The
 * no-argument is* methods each return one flavor flag. The get*Dir and get*Path methods build
 * news, product, audio, ebook, PDF and temp locations from numeric ids. The is*Allowed methods
 * filter product types, engines, banner types and featured-data values given as strings. Every
 * product location method takes an isPreview flag, so that flag is part of each product path
 * lookup, while news locations depend on the news item id alone. Calls are static and take no
 * instance.
 */
package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.Download;

public abstract class EnvironmentHelper {

    /**
     * Each flavor check takes no input and has its own native method. A new flavor needs both a
     * declaration here and a native implementation, or its first call throws UnsatisfiedLinkError.
     */
    public static native boolean isUreader();

    public static native boolean isClaro();

    public static native boolean isLivrosNarrados();

    public static native boolean isClaroEbooks();

    public static native boolean isClaroAudiobooks();

    public static native boolean isClaroDocs();

    public static native boolean isBrisatiaJornais();

    public static native boolean isVolkswagen();

    public static native boolean isAudimo();

    public static native boolean isAudimoReader();

    public static native boolean isNextel();

    public static native boolean isBrisatia();

    public static native boolean isBrisatiaPlus();

    public static native boolean isBrisatiaKids();

    public static native boolean isBrisatiaMusic();

    public static native boolean isBrisatiaGo();

    public static native boolean isBrisatiaNews();

    public static native boolean isTest();

    public static native String getDownloadDir();

    public static native String getNewsDownloadDir();

    /**
     * News locations are keyed by newsItemId only and have no isPreview flag, unlike the product
     * locations below.
     */
    public static native String getNewsItemDownloadDir(long newsItemId);

    public static native String getNewsAudioFilePath(long newsItemId, Download download);

    public static native String getNewsAudioDir(long newsItemId);

    public static native String getProductDownloadDir(long productId, boolean isPreview);

    public static native String getAudioDir(long productId, boolean isPreview);

    /**
     * File-path variants take a Download object in addition to the id; the directory variants take
     * ids only.
     */
    public static native String getAudioFilePath(long productId, Download download, boolean isPreview);

    public static native String getUnzippedEpubDirectoryPath(long productId, boolean isPreview);

    public static native String getArvoreDownloadFilePath(long productId, boolean isPreview);

    public static native String getPdfDownloadFilePath(long productId, boolean isPreview);

    public static native String getEpubDownloadFilePath(long productId, boolean isPreview);

    public static native String getTempDir();

    /**
     * getTempFilePath builds a path from a bare file name. createTempDir and removeTempDir instead
     * take an explicit path, such as one returned by getTempDir.
     */
    public static native String getTempFilePath(String fileName);

    public static native void createTempDir(String path);

    public static native void removeTempDir(String path);

    public static native void exit();

    /**
     * Each allow check takes a plain string with no compile-time checking, so a misspelled value
     * is passed through to native code as is.
     */
    public static native boolean isProductTypeAllowed(String productType);

    public static native boolean isProductEngineAllowed(String productEngine);

    public static native boolean isBannerTypeAllowed(String bannerType);

    public static native boolean isFeaturedDataTypeAllowed(String featuredDataType);

    public static native boolean isFeaturedDataAppTemplateAllowed(String featuredDataAppTemplate);

    public static final class CppProxy extends EnvironmentHelper
    {
        private final long nativeRef;
        private final java.util.concurrent.atomic.AtomicBoolean destroyed = new java.util.concurrent.atomic.AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
