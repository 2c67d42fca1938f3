package com.brisatia.io;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class FileHelper {
    public static native void createDir(String downloadDir);

    public static native String getExtension(String imageFileUrl);

    public static native String getFilename(String publicationPath);

    public static native String getFilenameFromUrl(String fileUrl);

    public static native boolean isFile(String filePath);

    public static native void join(String story, String video);

    public static native void removeFile(String absolutePath);

    public static native void shared();


    public static final class CppProxy extends FileHelper
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
