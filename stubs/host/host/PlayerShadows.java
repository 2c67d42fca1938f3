// Stand-in for the native core (test class path only): the player's side of the core (chapters on the
// device, audio bookmarks, pauses, radio, the Findaway licence and session) as Robolectric shadows
// working on CoreStore. Tables: "chapters" (the catalogue's chapters, kept on the device),
// "myProductChapters" (chapterId, downloaded), "bookmarks" and "pauses" (the device's), "remoteBookmarks"
// and "remotePauses" (the server's, per customer token), "findawayLicences" (the device's).
package host;

import com.brisatia.domain.LocalBookmark;
import com.brisatia.domain.LocalPause;
import com.brisatia.domain.RemotePause;
import com.brisatia.domain.Response;
import com.brisatia.repository.BookmarkRepository;
import com.brisatia.repository.PauseRepository;
import com.brisatia.systemservice.BookmarkSystemService;
import com.brisatia.systemservice.BookmarkSystemServiceAddData;
import com.brisatia.systemservice.BookmarkSystemServiceRemoveData;
import com.brisatia.systemservice.BookmarkSystemServiceUpdateAllData;
import com.brisatia.systemservice.BookmarkSystemServiceUpdateData;
import com.brisatia.systemservice.PauseSystemService;
import com.brisatia.systemservice.PauseSystemServiceLoadData;
import com.brisatia.systemservice.PauseSystemServiceSaveData;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class PlayerShadows {
    private PlayerShadows() {}

    /** The server's refusal of a call without the customer's token. */
    static Response tokenRefused(String token) {
        return token == null || token.isEmpty() || CoreStore.customer == null || !token.equals(CoreStore.customer.getToken())
                ? CoreStore.fail("accessTokenInvalid") : null;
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

    /** The server keeps one pause per customer and product ("remotePauses" rows: token, RemotePause fields). */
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
            CoreStore.put(row, "chapterId", pause.getChapterId(), "time", pause.getTime(), "pausedAt", pause.getPausedAt().getTime());
            JSONObject local = CoreStore.find("pauses", "id", pause.getId());
            if (local != null) CoreStore.put(local, "uploaded", true);
            return new PauseSystemServiceSaveData(CoreStore.ok());
        }
    }
}
