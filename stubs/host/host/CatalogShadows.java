// Stand-in for the native core (test class path only): the catalogue's side of the core (products and
// chapters, lists, categories, search, featured pages, ads) as Robolectric shadows working on CoreStore's
// seeded catalogue.
package host;

import com.brisatia.domain.Category;
import com.brisatia.domain.FeaturedData;
import com.brisatia.domain.PodcastInfo;
import com.brisatia.domain.Product;
import com.brisatia.domain.ProductChapter;
import com.brisatia.domain.Response;
import com.brisatia.domain.SearchItem;
import com.brisatia.helper.ProductChapterHelper;
import com.brisatia.helper.ProductHelper;
import com.brisatia.helper.SearchItemHelper;
import com.brisatia.repository.CategoryRepository;
import com.brisatia.repository.SearchItemRepository;
import com.brisatia.systemservice.AdsSystemService;
import com.brisatia.systemservice.AdsSystemServiceGetInfoData;
import com.brisatia.systemservice.CategorySystemService;
import com.brisatia.systemservice.CategorySystemServiceGetListData;
import com.brisatia.systemservice.FeaturedSystemService;
import com.brisatia.systemservice.FeaturedSystemServiceGetData;
import com.brisatia.systemservice.ProductSystemService;
import com.brisatia.systemservice.ProductSystemServiceGetChaptersData;
import com.brisatia.systemservice.ProductSystemServiceGetData;
import com.brisatia.systemservice.ProductSystemServiceGetListByFilterCriteriaData;
import com.brisatia.systemservice.ProductSystemServiceGetListByRecommendationData;
import com.brisatia.systemservice.ProductSystemServiceGetListBySerieIdData;
import com.brisatia.systemservice.ProductSystemServiceGetListData;
import com.brisatia.systemservice.ProductSystemServiceGetPodcastInfoByCatalogIdData;
import com.brisatia.systemservice.SearchSystemService;
import com.brisatia.systemservice.SearchSystemServiceGroupedData;
import com.brisatia.systemservice.SearchSystemServiceSearchData;
import com.brisatia.systemservice.SubcategorySystemService;
import com.brisatia.systemservice.SubcategorySystemServiceGetListData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

public final class CatalogShadows {
    private CatalogShadows() {}

    /** The rows from start, at most limit of them. */
    static List<JSONObject> page(List<JSONObject> rows, int start, int limit) {
        int from = Math.min(Math.max(start, 0), rows.size());
        return new ArrayList<>(rows.subList(from, Math.min(from + Math.max(limit, 0), rows.size())));
    }

    /** Success for a page with products; an empty page is the end of the list ("notFound"). */
    static Response pageResponse(List<JSONObject> page) {
        return page.isEmpty() ? CoreStore.fail("notFound") : CoreStore.ok();
    }

    /** The catalogue's active products where the filter holds. */
    static List<JSONObject> products(Predicate<JSONObject> filter) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : CoreStore.table("products")) {
            if (row.optString("status", "active").equals("active") && filter.test(row)) out.add(row);
        }
        return out;
    }

    static String contentType(JSONObject product) {
        return ShadowProductHelper.getContentTypeFromCatalogType(product.optString("catalogType"));
    }

    @Implements(ProductHelper.class)
    public static class ShadowProductHelper {
        /** The content type of a catalog type: ebook-magazine and ebook-newspaper are newsstand, ebook-abridgment is abridgment. */
        @Implementation protected static String getContentTypeFromCatalogType(String catalogType) {
            if (catalogType.contains("abridgment")) return "abridgment";
            if (catalogType.contains("magazine") || catalogType.contains("newspaper")) return "newsstand";
            if (catalogType.startsWith("ebook")) return "ebook";
            if (catalogType.contains("podcast")) return "podcast";
            if (catalogType.contains("uplay")) return "uplay";
            return "audiobook";
        }

        /** "read" for the e-book engines, "listen" for the others. */
        @Implementation protected static String getProductMediaType(Product product) {
            return product.getEngine().startsWith("ebook") ? "read" : "listen";
        }

        @Implementation protected static boolean isPodcastType(Product product) {
            return product.getIsPodcast() || getContentTypeFromCatalogType(product.getCatalogType()).equals("podcast");
        }
    }

    @Implements(FeaturedSystemService.class)
    public static class ShadowFeaturedSystemService {
        private static FeaturedSystemServiceGetData page(JSONObject page) {
            if (page == null) return new FeaturedSystemServiceGetData(CoreStore.fail("notFound"), new ArrayList<>(), "", "");
            return new FeaturedSystemServiceGetData(CoreStore.ok(), CoreStore.list(FeaturedData.class, page, "sections"), "", page.optString("name"));
        }

        /** The sections of the named featured page. */
        @Implementation protected static FeaturedSystemServiceGetData getDataByName(String screenName, String configJsonData) {
            return page(CoreStore.find("featuredPages", "name", screenName == null ? "" : screenName));
        }

        /** The sections of a layout page, by its id. */
        @Implementation protected static FeaturedSystemServiceGetData getDataById(long pageLayoutId, String configJsonData) {
            return page(CoreStore.find("featuredPages", "id", pageLayoutId));
        }
    }

    @Implements(ProductSystemService.class)
    public static class ShadowProductSystemService {
        private static ArrayList<ProductChapter> chapters(long catalogId, String order) {
            List<JSONObject> rows = new ArrayList<>(CoreStore.where("chapters", "catalogId", catalogId));
            Comparator<JSONObject> bySequence = Comparator.comparingInt(c -> c.optInt("sequence"));
            rows.sort("desc".equalsIgnoreCase(order) ? bySequence.reversed() : bySequence);
            return CoreStore.records(ProductChapter.class, rows);
        }

        @Implementation protected static ProductSystemServiceGetData get(long catalogId, boolean withChapters, boolean useCache) {
            JSONObject row = CoreStore.productRow(catalogId);
            if (row == null) return new ProductSystemServiceGetData(CoreStore.fail("notFound"), CoreStore.record(Product.class, new JSONObject()), new ArrayList<>());
            return new ProductSystemServiceGetData(CoreStore.ok(), CoreStore.record(Product.class, row),
                    withChapters ? chapters(row.optLong("catalogId"), row.optString("chapterOrder")) : new ArrayList<>());
        }

        /** The product's chapters by their sequence, "desc" last first. */
        @Implementation protected static ProductSystemServiceGetChaptersData getChapters(long catalogId, String order, boolean useCache) {
            if (CoreStore.productRow(catalogId) == null) return new ProductSystemServiceGetChaptersData(CoreStore.fail("notFound"), new ArrayList<>());
            return new ProductSystemServiceGetChaptersData(CoreStore.ok(), chapters(catalogId, order));
        }

        /** The products of a featured carousel (a "product" section of any featured page, by its id). */
        @Implementation protected static ProductSystemServiceGetListData getListByCarrouselId(long carouselId, int start, int limit) {
            for (JSONObject page : CoreStore.table("featuredPages")) {
                JSONArray sections = page.optJSONArray("sections");
                for (int i = 0; sections != null && i < sections.length(); i++) {
                    JSONObject section = sections.optJSONObject(i);
                    if (section.optLong("id") != carouselId) continue;
                    List<JSONObject> rows = new ArrayList<>();
                    JSONArray ids = section.optJSONArray("products");
                    for (int j = 0; ids != null && j < ids.length(); j++) {
                        JSONObject row = CoreStore.productRow(ids.optLong(j));
                        if (row != null) rows.add(row);
                    }
                    rows = page(rows, start, limit);
                    return new ProductSystemServiceGetListData(pageResponse(rows), CoreStore.records(Product.class, rows), section.optString("title"));
                }
            }
            return new ProductSystemServiceGetListData(CoreStore.fail("notFound"), new ArrayList<>(), "");
        }

        /** The products of a category, or of one of its subcategories; the title is the (sub)category's name. */
        @Implementation protected static ProductSystemServiceGetListData getListByCategory(long categoryId, long subcategoryId, int start, int limit) {
            JSONObject category = CoreStore.find("categories", "id", subcategoryId != 0 ? subcategoryId : categoryId);
            if (category == null) return new ProductSystemServiceGetListData(CoreStore.fail("notFound"), new ArrayList<>(), "");
            List<JSONObject> rows = page(products(p -> p.optLong("categoryId") == categoryId
                    && (subcategoryId == 0 || p.optLong("subcategoryId") == subcategoryId)), start, limit);
            return new ProductSystemServiceGetListData(pageResponse(rows), CoreStore.records(Product.class, rows), category.optString("name"));
        }

        /** A named selection (the "filterCriteria" table: name, title) of the catalogue or of a (sub)category, largest audience first. */
        @Implementation protected static ProductSystemServiceGetListByFilterCriteriaData getListByFilterCriteria(String criteria, long categoryId, long subcategoryId, int start, int limit) {
            JSONObject named = CoreStore.find("filterCriteria", "name", criteria);
            if (named == null) return new ProductSystemServiceGetListByFilterCriteriaData(CoreStore.fail("notFound"), "", new ArrayList<>());
            List<JSONObject> rows = products(p -> (categoryId == 0 || p.optLong("categoryId") == categoryId)
                    && (subcategoryId == 0 || p.optLong("subcategoryId") == subcategoryId));
            rows.sort(Comparator.comparingLong((JSONObject p) -> p.optLong("audience")).reversed());
            rows = page(rows, start, limit);
            return new ProductSystemServiceGetListByFilterCriteriaData(pageResponse(rows), named.optString("title"), CoreStore.records(Product.class, rows));
        }

        /** Other products of the product's subcategory, then of its category. */
        @Implementation protected static ProductSystemServiceGetListByRecommendationData getListByRecommendation(long catalogId) {
            JSONObject product = CoreStore.productRow(catalogId);
            if (product == null) return new ProductSystemServiceGetListByRecommendationData(CoreStore.fail("notFound"), new ArrayList<>());
            List<JSONObject> rows = products(p -> p.optLong("catalogId") != catalogId && p.optLong("categoryId") == product.optLong("categoryId")
                    && !(product.has("serieId") && p.optLong("serieId") == product.optLong("serieId")));
            rows.sort(Comparator.comparingInt(p -> p.optLong("subcategoryId") == product.optLong("subcategoryId") ? 0 : 1));
            return new ProductSystemServiceGetListByRecommendationData(pageResponse(rows), CoreStore.records(Product.class, rows));
        }

        /** The parts of a series (products whose serieId is the series' catalog id), the series itself left out. */
        @Implementation protected static ProductSystemServiceGetListBySerieIdData getListBySerieId(long catalogId, int start, int limit) {
            JSONObject serie = CoreStore.productRow(catalogId);
            if (serie == null) return new ProductSystemServiceGetListBySerieIdData(CoreStore.fail("notFound"), new ArrayList<>(), "");
            List<JSONObject> rows = page(products(p -> p.optLong("serieId") == catalogId && p.optLong("catalogId") != catalogId), start, limit);
            return new ProductSystemServiceGetListBySerieIdData(pageResponse(rows), CoreStore.records(Product.class, rows), serie.optString("title"));
        }

        /** The podcast's feed information (the "podcastInfo" table: catalogId, author, link, copyright). */
        @Implementation protected static ProductSystemServiceGetPodcastInfoByCatalogIdData getPodcastInfoByCatalogId(long catalogId) {
            JSONObject info = CoreStore.find("podcastInfo", "catalogId", catalogId);
            return new ProductSystemServiceGetPodcastInfoByCatalogIdData(info == null ? CoreStore.fail("notFound") : CoreStore.ok(),
                    CoreStore.record(PodcastInfo.class, info == null ? new JSONObject() : info));
        }
    }

    @Implements(ProductChapterHelper.class)
    public static class ShadowProductChapterHelper {
        @Implementation protected static int getIndexByChapterIdAndList(long chapterId, ArrayList<ProductChapter> chapters) {
            for (int i = 0; i < chapters.size(); i++) if (chapters.get(i).getChapterId() == chapterId) return i;
            return -1;
        }

        @Implementation protected static String getTitleByChapterIdAndList(long chapterId, ArrayList<ProductChapter> chapters) {
            int i = getIndexByChapterIdAndList(chapterId, chapters);
            return i < 0 ? "" : chapters.get(i).getTitle();
        }
    }

    /** Categories are the "categories" rows without a parentId; subcategories name their category in parentId. */
    @Implements(CategorySystemService.class)
    public static class ShadowCategorySystemService {
        @Implementation protected static CategorySystemServiceGetListData getList() {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject row : CoreStore.table("categories")) if (!row.has("parentId")) rows.add(row);
            return new CategorySystemServiceGetListData(CoreStore.ok(), CoreStore.records(Category.class, rows));
        }
    }

    @Implements(SubcategorySystemService.class)
    public static class ShadowSubcategorySystemService {
        @Implementation protected static SubcategorySystemServiceGetListData getList(long categoryId) {
            if (CoreStore.find("categories", "id", categoryId) == null) return new SubcategorySystemServiceGetListData(CoreStore.fail("notFound"), new ArrayList<>());
            return new SubcategorySystemServiceGetListData(CoreStore.ok(), CoreStore.records(Category.class, CoreStore.where("categories", "parentId", categoryId)));
        }
    }

    @Implements(CategoryRepository.class)
    public static class ShadowCategoryRepository {
        /** The stored category, or an empty one (id 0). */
        @Implementation protected static Category findByCategoryId(long categoryId) {
            JSONObject row = CoreStore.find("categories", "id", categoryId);
            return CoreStore.record(Category.class, row == null ? new JSONObject() : row);
        }
    }

    /** Searches the catalogue's titles, authors, narrators and publishers for the term. */
    @Implements(SearchSystemService.class)
    public static class ShadowSearchSystemService {
        /** Products of the type whose texts hold the term; within a library (libraryId > 0) an empty term matches all its books. */
        private static List<JSONObject> matches(String query, String type, long libraryId) {
            String term = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
            return products(p -> (!term.isEmpty() || libraryId > 0) && ("all".equals(type) || type == null || type.isEmpty() || contentType(p).equals(type))
                    && (libraryId <= 0 || inLibrary(p, libraryId))
                    && (p.optString("title") + "\n" + p.optString("author") + "\n" + p.optString("narrator") + "\n" + p.optString("publisher"))
                            .toLowerCase(Locale.ROOT).contains(term));
        }

        private static boolean inLibrary(JSONObject product, long libraryId) {
            JSONArray libraries = product.optJSONArray("libraries");
            for (int i = 0; libraries != null && i < libraries.length(); i++) if (libraries.optJSONObject(i).optLong("id") == libraryId) return true;
            return false;
        }

        /** A page of the products matching the term, of one content type or "all", only the library's when asked; none answers "notFound". */
        @Implementation protected static SearchSystemServiceSearchData search(String query, String type, ArrayList<String> catalogTypes, long catalogLibraryId, boolean onlyLibrary, int start, int limit) {
            List<JSONObject> rows = page(matches(query, type, onlyLibrary ? catalogLibraryId : 0), start, limit);
            return new SearchSystemServiceSearchData(pageResponse(rows), CoreStore.records(Product.class, rows));
        }

        /** The first audiobooks and e-books matching the term; neither answers "notFound". */
        @Implementation protected static SearchSystemServiceGroupedData grouped(String query, int limit) {
            List<JSONObject> audiobooks = page(matches(query, "audiobook", 0), 0, limit);
            List<JSONObject> ebooks = page(matches(query, "ebook", 0), 0, limit);
            Response response = audiobooks.isEmpty() && ebooks.isEmpty() ? CoreStore.fail("notFound") : CoreStore.ok();
            return new SearchSystemServiceGroupedData(response, CoreStore.records(Product.class, audiobooks), CoreStore.records(Product.class, ebooks));
        }
    }

    @Implements(SearchItemHelper.class)
    public static class ShadowSearchItemHelper {
        @Implementation protected static SearchItem createWithData(String type, String term) { return new SearchItem(0, type, term, new Date()); }
    }

    /** The customer's past searches ("searchItems" rows). */
    @Implements(SearchItemRepository.class)
    public static class ShadowSearchItemRepository {
        @Implementation protected static long insert(SearchItem searchItem) {
            long id = CoreStore.nextId();
            CoreStore.table("searchItems").add(CoreStore.put(CoreStore.json(searchItem), "id", id));
            return id;
        }
    }

    /** The popup campaign for a place in the app (the "ads" table: type, url); none answers "notFound". */
    @Implements(AdsSystemService.class)
    public static class ShadowAdsSystemService {
        @Implementation protected static AdsSystemServiceGetInfoData getInfo(String type, String platform, String token) {
            JSONObject ad = CoreStore.find("ads", "type", type);
            return new AdsSystemServiceGetInfoData(ad == null ? CoreStore.fail("notFound") : CoreStore.ok(), ad == null ? "" : ad.optString("url"));
        }
    }
}
