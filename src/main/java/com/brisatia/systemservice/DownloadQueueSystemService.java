package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class DownloadQueueSystemService {
    public static native void addCatalogItem(long catalogId, String catalogType, long chapterId, long listId, String engine);

    public static native void addNewsItem(long newsItemId, long listId);

    public static native DownloadQueueSystemServiceGetAllData getAll();

    public static native DownloadQueueSystemServiceGetByCatalogItemData getByCatalogItem(long catalogId, String catalogType, int arg2, String getMyProductListId, String engine);

    public static native DownloadQueueSystemServiceGetByNewsItemData getByNewsItem(long newsItemId, long listId);

    public static native DownloadQueueSystemServiceGetByQueueItemIdData getByQueueItemId(long arg0);

    public static native DownloadQueueSystemServiceGetFirstAvailableItemData getFirstAvailableItem();

    public static native DownloadQueueSystemServiceIsEmptyData isEmpty();

    public static native DownloadQueueSystemServiceIsLatestProgressUpdateExpiredData isLatestProgressUpdateExpired(long arg0);

    public static native void remove(long arg0);

    public static native DownloadQueueSystemServiceUpdateCounterData updateCounter(long arg0);

    public static native DownloadQueueSystemServiceUpdateCurrentSubItemIdData updateCurrentSubItemId(long arg0, long chapterId);

    public static native void updateErrorMessage(long id, String errorMessage);

    public static native void updateProgress(long arg0, int arg1);

    public static native void updateState(long id, String newState);


    public static final class CppProxy extends DownloadQueueSystemService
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
