package com.brisatia.systemservice;

import com.brisatia.domain.Product;
import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class MyProductSystemService {
    public static native MyProductSystemServiceAddData add(long catalogId, long arg1, long listId, boolean arg3);

    public static native MyProductSystemServiceRemoveData remove(long catalogId, int arg1, long myProductListId);

    public static native void removeFilesByProduct(Product arg0);

    public static native void removeFilesByProductAndChapter(Product arg0, String chapter);

    public static native MyProductSystemServiceSetProductDownloadedIfAllChaptersWasDownloadedByCatalogIdData setProductDownloadedIfAllChaptersWasDownloadedByCatalogId(long itemId);

    public static native MyProductSystemServiceUpdateFromRemoteData updateFromRemote(long itemId, String itemType);

    public static native MyProductSystemServiceUpdateListData updateList(long myProductListId);


    public static final class CppProxy extends MyProductSystemService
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
