/*
 * Reads catalog products from native code: one product with or without chapters, a single chapter
 * by id with a token, a product's chapters in a given order, and podcast info. It also lists
 * products by carousel, category, filter criteria, series or recommendation. Each call returns a
 * holder with a Response, and getListByCarrouselId and getListByCategory share
 * ProductSystemServiceGetListData.
 */
package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/** Static native entry points of the product system service. */
public abstract class ProductSystemService {
    public static native ProductSystemServiceGetData get(long catalogId, boolean withChapters, boolean useCache);

    public static native ProductSystemServiceGetChapterData getChapter(long chapterId, String token);

    /**
     * The order arrives as a free-form String; no Java code here limits which values are accepted.
     */
    public static native ProductSystemServiceGetChaptersData getChapters(long catalogId, String order, boolean useCache);

    public static native ProductSystemServiceGetListData getListByCarrouselId(long carouselId, int start, int limit);

    /**
     * subcategoryId is always sent alongside categoryId, and paging uses start and limit as in the
     * other list calls.
     */
    public static native ProductSystemServiceGetListData getListByCategory(long categoryId, long subcategoryId, int start, int limit);

    public static native ProductSystemServiceGetListByFilterCriteriaData getListByFilterCriteria(String criteria, long categoryId, long subcategoryId, int start, int limit);

    /**
     * Takes only a catalog id, with no start or limit, so the caller cannot page this list.
     */
    public static native ProductSystemServiceGetListByRecommendationData getListByRecommendation(long catalogId);

    public static native ProductSystemServiceGetListBySerieIdData getListBySerieId(long catalogId, int start, int limit);

    public static native ProductSystemServiceGetPodcastInfoByCatalogIdData getPodcastInfoByCatalogId(long catalogId);

    public static final class CppProxy extends ProductSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle throws before registration.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
