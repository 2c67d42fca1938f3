package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ProductSystemService {
    public static native ProductSystemServiceGetData get(long catalogId, boolean arg1, boolean arg2);

    public static native ProductSystemServiceGetChapterData getChapter(long chapterId, String token);

    public static native ProductSystemServiceGetChaptersData getChapters(long catalogId, String asc, boolean arg2);

    public static native void getListByCarrouselId(long carouselId, int startItem, int maxItems);

    public static native ProductSystemServiceGetListByCategoryData getListByCategory(long categoryId, long subcategoryId, int startItem, int maxItems);

    public static native ProductSystemServiceGetListByFilterCriteriaData getListByFilterCriteria(String bySubscriberAudience, long categoryId, long subcategoryId, int arg3, int arg4);

    public static native ProductSystemServiceGetListByRecommendationData getListByRecommendation(long catalogId);

    public static native ProductSystemServiceGetListBySerieIdData getListBySerieId(long catalogId, int startItem, int maxItems);

    public static native ProductSystemServiceGetPodcastInfoByCatalogIdData getPodcastInfoByCatalogId(long catalogId);


    public static final class CppProxy extends ProductSystemService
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
