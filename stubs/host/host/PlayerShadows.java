// Stand-in for the native core (test class path only): the player's side of the core (chapters on the
// device, audio bookmarks, pauses, radio, the Findaway licence and session) as Robolectric shadows
// working on CoreStore. Tables: "chapters" (the catalogue's chapters, kept on the device),
// "myProductChapters" (chapterId, downloaded), "bookmarks" and "pauses" (the device's), "remoteBookmarks"
// and "remotePauses" (the server's, per customer token), "findawayLicences" (the device's).
package host;

import com.brisatia.domain.FindawayLicence;
import com.brisatia.domain.LocalBookmark;
import com.brisatia.domain.LocalPause;
import com.brisatia.domain.MyProductChapter;
import com.brisatia.domain.Product;
import com.brisatia.domain.ProductChapter;
import com.brisatia.domain.RadioCategory;
import com.brisatia.domain.RadioChannel;
import com.brisatia.domain.RemotePause;
import com.brisatia.domain.Response;
import com.brisatia.helper.FindawayHelper;
import com.brisatia.helper.LocalPauseHelper;
import com.brisatia.repository.BookmarkRepository;
import com.brisatia.repository.FindawayLicenceRepository;
import com.brisatia.repository.MyProductChapterRepository;
import com.brisatia.repository.PauseRepository;
import com.brisatia.repository.ProductChapterRepository;
import com.brisatia.systemservice.BookmarkSystemService;
import com.brisatia.systemservice.BookmarkSystemServiceAddData;
import com.brisatia.systemservice.BookmarkSystemServiceRemoveData;
import com.brisatia.systemservice.BookmarkSystemServiceUpdateAllData;
import com.brisatia.systemservice.BookmarkSystemServiceUpdateData;
import com.brisatia.systemservice.FindawaySystemService;
import com.brisatia.systemservice.FindawaySystemServiceGetLicenceData;
import com.brisatia.systemservice.FindawaySystemServiceGetSessionData;
import com.brisatia.systemservice.PauseSystemService;
import com.brisatia.systemservice.PauseSystemServiceLoadData;
import com.brisatia.systemservice.PauseSystemServiceSaveData;
import com.brisatia.systemservice.RadioSystemService;
import com.brisatia.systemservice.RadioSystemServiceGetCategoriesData;
import com.brisatia.systemservice.RadioSystemServiceGetChannelData;
import com.brisatia.systemservice.RadioSystemServiceGetChannelsByCategoryData;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class PlayerShadows {
    private PlayerShadows() {}

    /** The chapters of a product by their sequence, ascending or descending. */
    static List<JSONObject> chapterRows(long catalogId, boolean ascending) {
        List<JSONObject> rows = CoreStore.where("chapters", "catalogId", catalogId);
        Comparator<JSONObject> bySequence = Comparator.comparingInt(row -> row.optInt("sequence"));
        rows.sort(ascending ? bySequence : bySequence.reversed());
        return rows;
    }

    static boolean downloaded(long chapterId) {
        JSONObject row = CoreStore.find("myProductChapters", "chapterId", chapterId);
        return row != null && row.optBoolean("downloaded");
    }

    /** The server's refusal of a call without the customer's token. */
    static Response tokenRefused(String token) {
        return token == null || token.isEmpty() || CoreStore.customer == null || !token.equals(CoreStore.customer.getToken())
                ? CoreStore.fail("accessTokenInvalid") : null;
    }

    @Implements(ProductChapterRepository.class)
    public static class ShadowProductChapterRepository {
        @Implementation protected static ArrayList<ProductChapter> findAllByCatalogIdOrderBySequence(long catalogId, boolean ascending) {
            return CoreStore.records(ProductChapter.class, chapterRows(catalogId, ascending));
        }

        @Implementation protected static ArrayList<ProductChapter> findAllByCatalogIdAndDownloadedOrderBySequence(long catalogId, boolean downloaded, boolean ascending) {
            List<JSONObject> rows = chapterRows(catalogId, ascending);
            rows.removeIf(row -> downloaded(row.optLong("chapterId")) != downloaded);
            return CoreStore.records(ProductChapter.class, rows);
        }
    }

    /** The device's record of a product's chapters: id 0 when the chapter was never stored. */
    @Implements(MyProductChapterRepository.class)
    public static class ShadowMyProductChapterRepository {
        private static MyProductChapter record(long chapterId) {
            JSONObject chapter = CoreStore.find("chapters", "chapterId", chapterId);
            JSONObject row = CoreStore.find("myProductChapters", "chapterId", chapterId);
            JSONObject out = row != null ? CoreStore.copy(row) : CoreStore.put(new JSONObject(), "id", 0, "chapterId", chapterId, "downloaded", false);
            return CoreStore.record(MyProductChapter.class, CoreStore.put(out, "productChapter", chapter != null ? chapter : new JSONObject()));
        }

        @Implementation protected static MyProductChapter findByChapterId(long chapterId) { return record(chapterId); }

        @Implementation protected static MyProductChapter findFirstByCatalogIdAndDownloadedOrderBySequence(long catalogId, boolean downloaded, boolean reverse) {
            for (JSONObject row : chapterRows(catalogId, !reverse)) {
                if (downloaded(row.optLong("chapterId")) == downloaded) return record(row.optLong("chapterId"));
            }
            return record(0);
        }

        @Implementation protected static void setDownloadedByChapterId(long chapterId, boolean downloaded) {
            JSONObject row = CoreStore.find("myProductChapters", "chapterId", chapterId);
            if (row == null) CoreStore.table("myProductChapters").add(row = CoreStore.put(new JSONObject(), "id", CoreStore.nextId(), "chapterId", chapterId));
            CoreStore.put(row, "downloaded", downloaded);
        }
    }

    /** The device's bookmarks ("bookmarks" rows, LocalBookmark fields); an unknown id answers id 0. */
    @Implements(BookmarkRepository.class)
    public static class ShadowBookmarkRepository {
        @Implementation protected static long insert(LocalBookmark bookmark) {
            long id = CoreStore.nextId();
            CoreStore.table("bookmarks").add(CoreStore.put(CoreStore.json(bookmark), "id", id));
            return id;
        }

        @Implementation protected static LocalBookmark findById(long id) {
            JSONObject row = CoreStore.find("bookmarks", "id", id);
            return CoreStore.record(LocalBookmark.class, row != null ? row : new JSONObject());
        }

        @Implementation protected static ArrayList<LocalBookmark> findAllByCatalogIdOrderByBookmarkedAt(long catalogId, boolean ascending) {
            List<JSONObject> rows = CoreStore.where("bookmarks", "catalogId", catalogId);
            rows.removeIf(row -> row.optBoolean("removed"));
            Comparator<JSONObject> byDate = Comparator.comparingLong(row -> CoreStore.date(row.opt("bookmarkedAt")).getTime());
            rows.sort(ascending ? byDate : byDate.reversed());
            return CoreStore.records(LocalBookmark.class, rows);
        }

        @Implementation protected static LocalBookmark findFirstNotUploaded() {
            JSONObject row = CoreStore.find("bookmarks", "uploaded", false);
            return CoreStore.record(LocalBookmark.class, row != null ? row : new JSONObject());
        }

        @Implementation protected static void removeById(long id) { CoreStore.removeWhere("bookmarks", "id", id); }

        @Implementation protected static void setNotesById(long id, String notes) {
            JSONObject row = CoreStore.find("bookmarks", "id", id);
            if (row != null) CoreStore.put(row, "notes", notes, "uploaded", false);
        }
    }

    /** The server's bookmarks of the customer ("remoteBookmarks" rows: a bookmark's fields, token, id = its remote id). */
    @Implements(BookmarkSystemService.class)
    public static class ShadowBookmarkSystemService {
        /** Stores the bookmark on the server (a new one, or the one of its remote id) and marks the device's copy sent. */
        private static Response upload(LocalBookmark bookmark) {
            Response refused = tokenRefused(bookmark.getToken());
            if (refused != null) return refused;
            JSONObject remote = bookmark.getRemoteId() > 0 ? CoreStore.find("remoteBookmarks", "id", bookmark.getRemoteId()) : null;
            long remoteId = remote != null ? remote.optLong("id") : CoreStore.nextId();
            CoreStore.removeWhere("remoteBookmarks", "id", remoteId);
            CoreStore.table("remoteBookmarks").add(CoreStore.put(CoreStore.json(bookmark), "id", remoteId, "remoteId", remoteId));
            JSONObject local = CoreStore.find("bookmarks", "id", bookmark.getId());
            if (local != null) CoreStore.put(local, "remoteId", remoteId, "uploaded", true);
            return CoreStore.ok();
        }

        @Implementation protected static BookmarkSystemServiceAddData add(LocalBookmark bookmark) { return new BookmarkSystemServiceAddData(upload(bookmark)); }

        @Implementation protected static BookmarkSystemServiceUpdateData update(LocalBookmark bookmark) { return new BookmarkSystemServiceUpdateData(upload(bookmark)); }

        @Implementation protected static BookmarkSystemServiceRemoveData remove(LocalBookmark bookmark) {
            Response refused = tokenRefused(bookmark.getToken());
            if (refused != null) return new BookmarkSystemServiceRemoveData(refused);
            CoreStore.removeWhere("remoteBookmarks", "id", bookmark.getRemoteId());
            return new BookmarkSystemServiceRemoveData(CoreStore.ok());
        }

        /** Copies the customer's server bookmarks of the product that the device lacks into the device's bookmarks. */
        @Implementation protected static BookmarkSystemServiceUpdateAllData updateAll(long catalogId, String catalogType, String token) {
            Response refused = tokenRefused(token);
            if (refused != null) return new BookmarkSystemServiceUpdateAllData(refused);
            for (JSONObject remote : CoreStore.where("remoteBookmarks", "catalogId", catalogId)) {
                if (!remote.optString("token").equals(token) || CoreStore.find("bookmarks", "remoteId", remote.optLong("id")) != null) continue;
                CoreStore.table("bookmarks").add(CoreStore.put(CoreStore.copy(remote), "id", CoreStore.nextId(), "uploaded", true));
            }
            return new BookmarkSystemServiceUpdateAllData(CoreStore.ok());
        }
    }

    /** The device's pauses ("pauses" rows, LocalPause fields): a product's pause is its latest. */
    @Implements(PauseRepository.class)
    public static class ShadowPauseRepository {
        @Implementation protected static long add(LocalPause pause) {
            long id = CoreStore.nextId();
            CoreStore.table("pauses").add(CoreStore.put(CoreStore.json(pause), "id", id));
            return id;
        }

        @Implementation protected static LocalPause findByCatalogId(long catalogId) {
            List<JSONObject> rows = CoreStore.where("pauses", "catalogId", catalogId);
            return CoreStore.record(LocalPause.class, rows.isEmpty() ? new JSONObject() : rows.get(rows.size() - 1));
        }

        @Implementation protected static LocalPause findFirstNotUploaded() {
            JSONObject row = CoreStore.find("pauses", "uploaded", false);
            return CoreStore.record(LocalPause.class, row != null ? row : new JSONObject());
        }
    }

    /**
     * The server keeps the latest pause per customer and product ("remotePauses" rows: token, RemotePause
     * fields): a pause made before the one it holds is taken but does not replace it.
     */
    @Implements(PauseSystemService.class)
    public static class ShadowPauseSystemService {
        private static JSONObject remote(String token, long catalogId) {
            for (JSONObject row : CoreStore.where("remotePauses", "catalogId", catalogId)) if (row.optString("token").equals(token)) return row;
            return null;
        }

        @Implementation protected static PauseSystemServiceLoadData load(long catalogId, String token) {
            Response refused = tokenRefused(token);
            JSONObject row = refused == null ? remote(token, catalogId) : null;
            Response response = refused != null ? refused : row == null ? CoreStore.fail("notFound") : CoreStore.ok();
            return new PauseSystemServiceLoadData(response, CoreStore.record(RemotePause.class, row != null ? row : new JSONObject()));
        }

        @Implementation protected static PauseSystemServiceSaveData save(LocalPause pause) {
            Response refused = tokenRefused(pause.getToken());
            if (refused != null) return new PauseSystemServiceSaveData(refused);
            JSONObject row = remote(pause.getToken(), pause.getCatalogId());
            if (row == null) CoreStore.table("remotePauses").add(row = CoreStore.put(new JSONObject(), "token", pause.getToken(), "catalogId", pause.getCatalogId()));
            if (row.optLong("pausedAt") <= pause.getPausedAt().getTime()) {
                CoreStore.put(row, "chapterId", pause.getChapterId(), "time", pause.getTime(), "pausedAt", pause.getPausedAt().getTime(), "data", new JSONObject(pause.getData()));
            }
            JSONObject local = CoreStore.find("pauses", "id", pause.getId());
            if (local != null) CoreStore.put(local, "uploaded", true);
            return new PauseSystemServiceSaveData(CoreStore.ok());
        }
    }

    @Implements(LocalPauseHelper.class)
    public static class ShadowLocalPauseHelper {
        /** The server's pause as a device pause (not stored yet, already sent). */
        @Implementation protected static LocalPause createFromRemotePause(RemotePause remotePause, String token) {
            JSONObject product = CoreStore.productRow(remotePause.getCatalogId());
            return new LocalPause(0, remotePause.getChapterId(), remotePause.getCatalogId(), product == null ? "" : product.optString("catalogType"),
                    remotePause.getTime(), remotePause.getPausedAt(), token, true, "audio", 0, "not-set", remotePause.getData(), remotePause.getPausedAt());
        }
    }

    /** Radio categories and channels from the seed ("radioCategories", "radioChannels" with categoryId). */
    @Implements(RadioSystemService.class)
    public static class ShadowRadioSystemService {
        /** The categories, and the channel marked featured (or none). */
        @Implementation protected static RadioSystemServiceGetCategoriesData getCategories() {
            JSONObject featured = CoreStore.find("radioChannels", "featured", true);
            return new RadioSystemServiceGetCategoriesData(CoreStore.ok(), CoreStore.records(RadioCategory.class, CoreStore.table("radioCategories")),
                    featured == null ? null : CoreStore.record(RadioChannel.class, featured));
        }

        @Implementation protected static RadioSystemServiceGetChannelsByCategoryData getChannelsByCategory(long categoryId) {
            if (CoreStore.find("radioCategories", "id", categoryId) == null) return new RadioSystemServiceGetChannelsByCategoryData(CoreStore.fail("notFound"), new ArrayList<>());
            return new RadioSystemServiceGetChannelsByCategoryData(CoreStore.ok(), CoreStore.records(RadioChannel.class, CoreStore.where("radioChannels", "categoryId", categoryId)));
        }

        @Implementation protected static RadioSystemServiceGetChannelData getChannelById(long radioChannelId) {
            JSONObject row = CoreStore.find("radioChannels", "id", radioChannelId);
            return new RadioSystemServiceGetChannelData(row == null ? CoreStore.fail("notFound") : CoreStore.ok(), CoreStore.record(RadioChannel.class, row != null ? row : new JSONObject()));
        }
    }

    /** The Findaway book's part and chapter numbers of a chapter (its row's partNumber and chapterNumber). */
    @Implements(FindawayHelper.class)
    public static class ShadowFindawayHelper {
        private static JSONObject row(ProductChapter chapter) {
            JSONObject row = chapter == null ? null : CoreStore.find("chapters", "chapterId", chapter.getChapterId());
            return row != null ? row : new JSONObject();
        }

        @Implementation protected static long getChapterNumber(ProductChapter chapter) { return row(chapter).optLong("chapterNumber"); }

        @Implementation protected static long getPartNumber(ProductChapter chapter) { return row(chapter).optLong("partNumber"); }
    }

    /** The device's Findaway licences ("findawayLicences" rows: id, catalogId, licence); none answers id 0. */
    @Implements(FindawayLicenceRepository.class)
    public static class ShadowFindawayLicenceRepository {
        @Implementation protected static FindawayLicence findByCatalogId(long catalogId) {
            JSONObject row = CoreStore.find("findawayLicences", "catalogId", catalogId);
            return CoreStore.record(FindawayLicence.class, row != null ? row : CoreStore.put(new JSONObject(), "catalogId", catalogId));
        }
    }

    /**
     * The product's server hands out the Findaway session of the customer and the licence of a book the
     * customer may open (the product's "findawayLicence"), which the device keeps; the Findaway service
     * stand-in (FindawayServer) is started for the SDK first.
     */
    @Implements(FindawaySystemService.class)
    public static class ShadowFindawaySystemService {
        @Implementation protected static FindawaySystemServiceGetSessionData getSession(boolean useCache, String token, boolean renew) {
            Response refused = tokenRefused(token);
            if (refused != null) return new FindawaySystemServiceGetSessionData(refused, "");
            FindawayServer.start();
            return new FindawaySystemServiceGetSessionData(CoreStore.ok(), "session-" + CoreStore.customer.getCustomerId());
        }

        @Implementation protected static FindawaySystemServiceGetLicenceData getLicence(long catalogId, String token, boolean useCache) {
            Response refused = tokenRefused(token);
            JSONObject product = CoreStore.productRow(catalogId);
            if (refused == null && (product == null || !product.has("findawayLicence"))) refused = CoreStore.fail("notFound");
            if (refused == null && !CustomerShadows.denial(CoreStore.record(Product.class, product)).isEmpty()) refused = CoreStore.fail("accessDenied");
            if (refused != null) return new FindawaySystemServiceGetLicenceData(refused, ShadowFindawayLicenceRepository.findByCatalogId(catalogId));
            CoreStore.removeWhere("findawayLicences", "catalogId", catalogId);
            CoreStore.table("findawayLicences").add(CoreStore.put(new JSONObject(), "id", CoreStore.nextId(), "catalogId", catalogId,
                    "licence", product.optString("findawayLicence")));
            return new FindawaySystemServiceGetLicenceData(CoreStore.ok(), ShadowFindawayLicenceRepository.findByCatalogId(catalogId));
        }
    }
}
