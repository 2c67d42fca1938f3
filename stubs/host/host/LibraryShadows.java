// Stand-in for the native core (test class path only): the customer's library on the device (my
// products, the download queue) as Robolectric shadows working on CoreStore's tables.
package host;

import com.brisatia.domain.DownloadQueueItem;
import com.brisatia.repository.MyProductRepository;
import com.brisatia.systemservice.DownloadQueueSystemService;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public final class LibraryShadows {
    private LibraryShadows() {}

    /** The customer's product lists ("myProducts" rows: catalogId, listId, downloaded). */
    @Implements(MyProductRepository.class)
    public static class ShadowMyProductRepository {
        @Implementation protected static boolean hasByCatalogIdAndListId(long catalogId, long listId) {
            for (JSONObject row : CoreStore.where("myProducts", "catalogId", catalogId)) {
                if (row.optLong("listId") == listId) return true;
            }
            return false;
        }
    }

    /** The download queue ("downloadQueue" rows, DownloadQueueItem fields). */
    @Implements(DownloadQueueSystemService.class)
    public static class ShadowDownloadQueueSystemService {
        /** The queued item for this catalogue item, or an item in state NOT_ON_QUEUE. */
        @Implementation protected static DownloadQueueItem getByCatalogItem(long catalogId, String catalogType, long chapterId, long listId, String engine) {
            for (JSONObject row : CoreStore.where("downloadQueue", "itemId", catalogId)) {
                if (row.optLong("subItemId") == chapterId && row.optString("itemType").equals(catalogType)) {
                    return CoreStore.record(DownloadQueueItem.class, row);
                }
            }
            JSONObject none = CoreStore.put(new JSONObject(), "itemId", catalogId, "itemType", catalogType, "subItemId", chapterId,
                    "engine", engine, "state", "NOT_ON_QUEUE");
            return CoreStore.record(DownloadQueueItem.class, none);
        }
    }
}
