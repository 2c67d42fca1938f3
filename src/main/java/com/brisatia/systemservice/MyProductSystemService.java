/*
 * Keeps the user's products through static native calls. add and remove take a catalog id, chapter
 * id and list id and return a flag with a Response. The file-removal calls take Product and
 * ProductChapter objects and return nothing. updateFromRemote and updateList return Response
 * holders, and setProductDownloadedIfAllChaptersWasDownloadedByCatalogId returns nothing.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Product;
import com.brisatia.domain.ProductChapter;
import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/** Static native entry points of the my product system service. */
public abstract class MyProductSystemService {
    /**
     * The caller supplies the downloaded flag when adding; remove takes no such flag.
     */
    public static native MyProductSystemServiceAddData add(long catalogId, long chapterId, long listId, boolean downloaded);

    public static native MyProductSystemServiceRemoveData remove(long catalogId, long chapterId, long listId);

    public static native void removeFilesByProduct(Product product);

    /**
     * Takes a whole Product alongside the chapter, so the caller must have both objects at hand.
     */
    public static native void removeFilesByProductAndChapter(Product product, ProductChapter chapter);

    public static native void setProductDownloadedIfAllChaptersWasDownloadedByCatalogId(long catalogId);

    public static native MyProductSystemServiceUpdateFromRemoteData updateFromRemote(long catalogId, String catalogType);

    public static native MyProductSystemServiceUpdateListData updateList(long listId);

    public static final class CppProxy extends MyProductSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Zero is rejected before registration, so a failed construction registers nothing.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
