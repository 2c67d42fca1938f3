// Stand-in for the native core (test class path only): the customer's library on the device (my
// products, the download queue) as Robolectric shadows working on CoreStore's tables.
package host;

import com.brisatia.domain.DownloadQueueItem;
import com.brisatia.domain.MyProduct;
import com.brisatia.domain.MyProductSearchOptions;
import com.brisatia.domain.Product;
import com.brisatia.enumerator.DownloadStateEnum;
import com.brisatia.enumerator.SearchParamDownloadedTypeEnum;
import com.brisatia.enumerator.SearchParamOrderAscendingTypeEnum;
import com.brisatia.repository.MyProductRepository;
import com.brisatia.systemservice.DownloadQueueSystemService;
import com.brisatia.systemservice.MyProductSystemService;
import com.brisatia.systemservice.MyProductSystemServiceAddData;
import com.brisatia.systemservice.MyProductSystemServiceRemoveData;
import com.brisatia.systemservice.MyProductSystemServiceUpdateListData;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class LibraryShadows {
    private LibraryShadows() {}

    /** The "myProducts" row of this product in this list, or null. */
    static JSONObject myProduct(long catalogId, long listId) {
        for (JSONObject row : CoreStore.where("myProducts", "catalogId", catalogId)) {
            if (row.optLong("listId") == listId) return row;
        }
        return null;
    }

    static MyProduct record(JSONObject row) {
        long catalogId = row.optLong("catalogId");
        Product product = CoreStore.product(catalogId);
        return new MyProduct(row.optLong("id"), catalogId, row.optBoolean("downloaded"), product != null ? product : CoreStore.record(Product.class, new JSONObject()));
    }

    static boolean chapterDownloaded(long chapterId) {
        JSONObject row = CoreStore.find("myProductChapters", "chapterId", chapterId);
        return row != null && row.optBoolean("downloaded");
    }

    /** DOWNLOADED when the product's files are on the device, DOWNLOADED_PARTIAL when some of its chapters are, else NOT_ON_QUEUE. */
    static String productState(long catalogId) {
        for (JSONObject row : CoreStore.where("myProducts", "catalogId", catalogId)) if (row.optBoolean("downloaded")) return "DOWNLOADED";
        for (JSONObject chapter : CoreStore.where("chapters", "catalogId", catalogId)) {
            if (chapterDownloaded(chapter.optLong("chapterId"))) return "DOWNLOADED_PARTIAL";
        }
        return "NOT_ON_QUEUE";
    }

    /** The customer's product lists ("myProducts" rows: id, catalogId, listId, downloaded, createdAt). */
    @Implements(MyProductRepository.class)
    public static class ShadowMyProductRepository {
        @Implementation protected static boolean hasByCatalogIdAndListId(long catalogId, long listId) { return myProduct(catalogId, listId) != null; }

        /** The list's entry with its product, or an empty one (id 0). */
        @Implementation protected static MyProduct findWithProductByCatalogIdAndListId(long catalogId, long listId) {
            JSONObject row = myProduct(catalogId, listId);
            return row != null ? record(row) : new MyProduct(0, catalogId, false, CoreStore.record(Product.class, new JSONObject()));
        }

        /**
         * The list's entries whose product is of one of the catalog types (compared by content type), downloaded when
         * asked, with the terms in its title or author; sorted by "latest" added, "title" or "author".
         */
        @Implementation protected static ArrayList<MyProduct> search(MyProductSearchOptions options) {
            String terms = options.getTerms().trim().toLowerCase(Locale.ROOT);
            List<MyProduct> found = new ArrayList<>();
            for (JSONObject row : CoreStore.where("myProducts", "listId", options.getListId())) {
                MyProduct entry = record(row);
                Product p = entry.getProduct();
                String type = CatalogShadows.ShadowProductHelper.getContentTypeFromCatalogType(p.getCatalogType());
                boolean typed = options.getCatalogTypes().isEmpty();
                for (String t : options.getCatalogTypes()) typed |= CatalogShadows.ShadowProductHelper.getContentTypeFromCatalogType(t).equals(type);
                if (!typed || p.getCatalogId() == 0) continue;
                if (options.getDownloadedType() == SearchParamDownloadedTypeEnum.DOWNLOADED && !entry.getDownloaded()) continue;
                if (!options.getAuthor().isEmpty() && !p.getAuthor().equalsIgnoreCase(options.getAuthor())) continue;
                if (!terms.isEmpty() && !(p.getTitle() + "\n" + p.getAuthor()).toLowerCase(Locale.ROOT).contains(terms)) continue;
                found.add(entry);
            }
            Comparator<MyProduct> order;
            switch (options.getSortField()) {
                case "title": order = Comparator.comparing(m -> m.getProduct().getTitle().toLowerCase(Locale.ROOT)); break;
                case "author": order = Comparator.comparing(m -> m.getProduct().getAuthor().toLowerCase(Locale.ROOT)); break;
                default: order = Comparator.comparingLong(MyProduct::getId); break;
            }
            if (options.getSortFieldAscending() == SearchParamOrderAscendingTypeEnum.DESCENDING) order = order.reversed();
            found.sort(order);
            return new ArrayList<>(found);
        }
    }

    /** Adding to and removing from the customer's lists, kept in "myProducts". */
    @Implements(MyProductSystemService.class)
    public static class ShadowMyProductSystemService {
        /** Adds the product to the list (once); an unknown product answers "notFound". */
        @Implementation protected static MyProductSystemServiceAddData add(long catalogId, long chapterId, long listId, boolean downloaded) {
            if (CoreStore.productRow(catalogId) == null) return new MyProductSystemServiceAddData(CoreStore.fail("notFound"), false);
            JSONObject row = myProduct(catalogId, listId);
            if (row == null) {
                row = CoreStore.put(new JSONObject(), "id", CoreStore.nextId(), "catalogId", catalogId, "listId", listId, "downloaded", downloaded);
                CoreStore.table("myProducts").add(row);
            } else if (downloaded) {
                CoreStore.put(row, "downloaded", true);
            }
            return new MyProductSystemServiceAddData(CoreStore.ok(), true);
        }

        /** Takes the product out of the list; one not in it answers "notFound". */
        @Implementation protected static MyProductSystemServiceRemoveData remove(long catalogId, long chapterId, long listId) {
            JSONObject row = myProduct(catalogId, listId);
            if (row == null) return new MyProductSystemServiceRemoveData(CoreStore.fail("notFound"), false);
            CoreStore.table("myProducts").remove(row);
            return new MyProductSystemServiceRemoveData(CoreStore.ok(), true);
        }

        /** The device's list is the store's, so there is nothing to fetch. */
        @Implementation protected static MyProductSystemServiceUpdateListData updateList(long listId) { return new MyProductSystemServiceUpdateListData(CoreStore.ok()); }
    }

    /** The download queue ("downloadQueue" rows, DownloadQueueItem fields). */
    @Implements(DownloadQueueSystemService.class)
    public static class ShadowDownloadQueueSystemService {
        /**
         * The queued item for this catalogue item; one not on the queue is DOWNLOADED when its files are on the device
         * (DOWNLOADED_PARTIAL when some of its chapters are), else NOT_ON_QUEUE.
         */
        @Implementation protected static DownloadQueueItem getByCatalogItem(long catalogId, String catalogType, long chapterId, long listId, String engine) {
            for (JSONObject row : CoreStore.where("downloadQueue", "itemId", catalogId)) {
                if (row.optLong("subItemId") == chapterId && row.optString("itemType").equals(catalogType)) {
                    return CoreStore.record(DownloadQueueItem.class, row);
                }
            }
            String state = chapterId != 0 ? (chapterDownloaded(chapterId) ? "DOWNLOADED" : "NOT_ON_QUEUE") : productState(catalogId);
            JSONObject none = CoreStore.put(new JSONObject(), "itemId", catalogId, "itemType", catalogType, "subItemId", chapterId,
                    "engine", engine, "state", state);
            return CoreStore.record(DownloadQueueItem.class, none);
        }

        private static JSONObject row(String queueItemId) { return CoreStore.find("downloadQueue", "id", queueItemId); }

        private static DownloadQueueItem item(JSONObject row) { return CoreStore.record(DownloadQueueItem.class, row != null ? row : new JSONObject()); }

        private static void add(String type, long itemId, String itemType, long subItemId, long listId, String engine, int subItems) {
            for (JSONObject row : CoreStore.where("downloadQueue", "itemId", itemId)) {
                if (row.optString("downloadItemType").equals(type) && row.optLong("subItemId") == subItemId) return;
            }
            CoreStore.table("downloadQueue").add(CoreStore.put(new JSONObject(), "id", "q" + CoreStore.nextId(), "downloadItemType", type,
                    "state", "ON_QUEUE", "itemId", itemId, "itemType", itemType, "subItemId", subItemId, "subItemsTotal", subItems,
                    "latestProgressUpdate", 0L, "extData", CoreStore.put(new JSONObject(), "list-id", String.valueOf(listId)), "engine", engine));
        }

        /** Queues a product (chapterId 0: each of its chapters not yet on the device) or one chapter. */
        @Implementation protected static void addCatalogItem(long catalogId, String catalogType, long chapterId, long listId, String engine) {
            int missing = 0;
            for (JSONObject chapter : CoreStore.where("chapters", "catalogId", catalogId)) if (!chapterDownloaded(chapter.optLong("chapterId"))) missing++;
            add("catalog", catalogId, catalogType, chapterId, listId, engine, chapterId != 0 ? 1 : Math.max(missing, 1));
        }

        @Implementation protected static void addNewsItem(long newsItemId, long listId) { add("news", newsItemId, "news", 0, listId, "", 1); }

        @Implementation protected static DownloadQueueItem getByNewsItem(long newsItemId, long listId) {
            for (JSONObject row : CoreStore.where("downloadQueue", "itemId", newsItemId)) {
                if (row.optString("downloadItemType").equals("news")) return item(row);
            }
            return item(CoreStore.put(new JSONObject(), "itemId", newsItemId, "itemType", "news", "downloadItemType", "news", "state", "NOT_ON_QUEUE"));
        }

        @Implementation protected static ArrayList<DownloadQueueItem> getAll() { return CoreStore.records(DownloadQueueItem.class, CoreStore.table("downloadQueue")); }

        /** The queued item, or an empty one (itemId 0) when it is not on the queue. */
        @Implementation protected static DownloadQueueItem getByQueueItemId(String queueItemId) { return item(row(queueItemId)); }

        /** The oldest item on the queue (items leave it when done), or an empty one. */
        @Implementation protected static DownloadQueueItem getFirstAvailableItem() {
            List<JSONObject> rows = CoreStore.table("downloadQueue");
            return item(rows.isEmpty() ? null : rows.get(0));
        }

        @Implementation protected static boolean isEmpty() { return CoreStore.table("downloadQueue").isEmpty(); }

        /** Progress is shown at most once a second. */
        @Implementation protected static boolean isLatestProgressUpdateExpired(String queueItemId) {
            JSONObject row = row(queueItemId);
            return row != null && System.currentTimeMillis() - row.optLong("latestProgressUpdate") >= 1000;
        }

        @Implementation protected static void remove(String queueItemId) { CoreStore.removeWhere("downloadQueue", "id", queueItemId); }

        /** Counts one more finished sub-item; with all of them done the item is DOWNLOADED. */
        @Implementation protected static DownloadQueueItem updateCounter(String queueItemId) {
            JSONObject row = row(queueItemId);
            if (row == null) return item(null);
            int done = row.optInt("subItemsTotalDownloaded") + 1;
            CoreStore.put(row, "subItemsTotalDownloaded", done, "state", done >= row.optInt("subItemsTotal") ? "DOWNLOADED" : "DOWNLOADED_PARTIAL");
            return item(row);
        }

        private static void set(String queueItemId, Object... keysAndValues) {
            JSONObject row = row(queueItemId);
            if (row != null) CoreStore.put(row, keysAndValues);
        }

        @Implementation protected static void updateCurrentSubItemId(String queueItemId, long currentSubItemId) { set(queueItemId, "currentSubItemId", currentSubItemId); }
        @Implementation protected static void updateErrorMessage(String queueItemId, String errorMessage) { set(queueItemId, "errorMessage", errorMessage); }
        @Implementation protected static void updateProgress(String queueItemId, int progress) { set(queueItemId, "progress", progress, "latestProgressUpdate", System.currentTimeMillis()); }
        @Implementation protected static void updateState(String queueItemId, DownloadStateEnum state) { set(queueItemId, "state", state.name()); }
    }
}
