package com.brisatia.systemservice;

import com.brisatia.domain.DownloadQueueItem;
import com.brisatia.enumerator.DownloadStateEnum;
import com.snapchat.djinni.NativeObjectManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class DownloadQueueSystemService {
    public static native void addCatalogItem(long catalogId, String catalogType, long chapterId, long listId, String engine);

    public static native void addNewsItem(long newsItemId, long listId);

    public static native ArrayList<DownloadQueueItem> getAll();

    public static native DownloadQueueItem getByCatalogItem(long catalogId, String catalogType, long chapterId, long listId, String engine);

    public static native DownloadQueueItem getByNewsItem(long newsItemId, long listId);

    public static native DownloadQueueItem getByQueueItemId(String queueItemId);

    public static native DownloadQueueItem getFirstAvailableItem();

    public static native boolean isEmpty();

    public static native boolean isLatestProgressUpdateExpired(String queueItemId);

    public static native void remove(String queueItemId);

    public static native DownloadQueueItem updateCounter(String queueItemId);

    public static native void updateCurrentSubItemId(String queueItemId, long currentSubItemId);

    public static native void updateErrorMessage(String queueItemId, String errorMessage);

    public static native void updateProgress(String queueItemId, int progress);

    public static native void updateState(String queueItemId, DownloadStateEnum state);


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
