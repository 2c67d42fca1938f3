// Stand-in for the native core (test class path only): the news side of the core (channels, the news
// feed and search, the customer's saved news) as Robolectric shadows working on CoreStore's tables:
// "newsChannels" and "newsItems" from the seed, "myNews" for the saved items.
package host;

import com.brisatia.domain.Event;
import com.brisatia.domain.MyNewsItem;
import com.brisatia.domain.NewsChannel;
import com.brisatia.domain.NewsChannelForCountUnreadNews;
import com.brisatia.domain.NewsItem;
import com.brisatia.domain.Response;
import com.brisatia.helper.EventHelper;
import com.brisatia.helper.NewsHelper;
import com.brisatia.repository.MyNewsItemRepository;
import com.brisatia.repository.NewsChannelRepository;
import com.brisatia.systemservice.MyNewsSystemService;
import com.brisatia.systemservice.MyNewsSystemServiceAddData;
import com.brisatia.systemservice.MyNewsSystemServiceRemoveByListData;
import com.brisatia.systemservice.MyNewsSystemServiceUpdateListData;
import com.brisatia.systemservice.NewsChannelSystemService;
import com.brisatia.systemservice.NewsChannelSystemServiceGetCountUnreadNewsData;
import com.brisatia.systemservice.NewsSystemService;
import com.brisatia.systemservice.NewsSystemServiceGetByNewsItemIdData;
import com.brisatia.systemservice.NewsSystemServiceGetListByChannelIdData;
import com.brisatia.systemservice.NewsSystemServiceSearchData;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public final class NewsShadows {
    private NewsShadows() {}

    /** The logged-in customer's token is the only one the server takes. */
    static boolean authorized(String token) {
        return CoreStore.customer != null && CoreStore.customer.getToken().equals(token);
    }

    static NewsItem item(JSONObject row) {
        return CoreStore.record(NewsItem.class, row == null ? new JSONObject() : row);
    }

    /** Items newest first. */
    static ArrayList<NewsItem> newest(List<JSONObject> rows, int start, int limit) {
        List<JSONObject> sorted = new ArrayList<>(rows);
        sorted.sort(Comparator.comparing((JSONObject r) -> CoreStore.date(r.opt("newsUpdatedAt"))).reversed());
        return CoreStore.records(NewsItem.class, sorted.subList(Math.min(start, sorted.size()), Math.min(start + limit, sorted.size())));
    }

    /** Whether the customer read the item: its text was viewed (news-audience) or it was marked viewed. */
    static boolean read(long newsItemId) {
        for (JSONObject event : CoreStore.table("events")) {
            String type = event.optString("type");
            JSONObject data = event.optJSONObject("data");
            if ((type.equals("news-audience") || type.equals("news-viewed")) && data != null
                    && data.optString("news-item-id").equals(String.valueOf(newsItemId))) return true;
        }
        return false;
    }

    /** The device's channel list ("newsChannels": following, notify, weight, unread quantity, viewedAt). */
    @Implements(NewsChannelRepository.class)
    public static class ShadowNewsChannelRepository {
        private static void set(long newsChannelId, String field, Object value) {
            for (JSONObject row : CoreStore.where("newsChannels", "newsChannelId", newsChannelId)) CoreStore.put(row, field, value);
        }

        @Implementation protected static ArrayList<NewsChannel> findAllByFollowingOrderByWeight(boolean following) {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject row : CoreStore.table("newsChannels")) if (row.optBoolean("following") == following) rows.add(row);
            rows.sort(Comparator.comparingInt(r -> r.optInt("weight")));
            return CoreStore.records(NewsChannel.class, rows);
        }

        /** The channel, or an empty one (id 0) when there is none. */
        @Implementation protected static NewsChannel findByNewsChannelId(long newsChannelId) {
            JSONObject row = CoreStore.find("newsChannels", "newsChannelId", newsChannelId);
            return CoreStore.record(NewsChannel.class, row == null ? new JSONObject() : row);
        }

        /** The unread news of the followed channels. */
        @Implementation protected static int getTotalAmountUnread() {
            int total = 0;
            for (JSONObject row : CoreStore.where("newsChannels", "following", true)) total += row.optInt("quantity");
            return total;
        }

        @Implementation protected static void setAmountUnreadByNewsChannelId(long newsChannelId, int amountUnread) { set(newsChannelId, "quantity", amountUnread); }
        @Implementation protected static void setFollowingByNewsChannelId(long newsChannelId, boolean following) { set(newsChannelId, "following", following); }
        @Implementation protected static void setNotifyByNewsChannelId(long newsChannelId, boolean notify) { set(newsChannelId, "notify", notify); }
        @Implementation protected static void setViewedAtByNewsChannelId(long newsChannelId, Date viewedAt) { set(newsChannelId, "viewedAt", viewedAt.getTime()); }
    }

    @Implements(NewsChannelSystemService.class)
    public static class ShadowNewsChannelSystemService {
        /** Each channel with its quantity of unread news: items updated since it was viewed that the customer has not read. */
        @Implementation protected static NewsChannelSystemServiceGetCountUnreadNewsData getCountUnreadNews(ArrayList<NewsChannelForCountUnreadNews> list, String token) {
            ArrayList<NewsChannel> out = new ArrayList<>();
            if (!authorized(token)) return new NewsChannelSystemServiceGetCountUnreadNewsData(CoreStore.fail("accessTokenInvalid"), out);
            for (NewsChannelForCountUnreadNews channel : list) {
                JSONObject row = CoreStore.find("newsChannels", "newsChannelId", channel.getNewsChannelId());
                if (row == null) continue;
                int quantity = 0;
                for (JSONObject item : CoreStore.where("newsItems", "newsChannelId", channel.getNewsChannelId())) {
                    if (CoreStore.date(item.opt("newsUpdatedAt")).after(channel.getViewedAt()) && !read(item.optLong("newsItemId"))) quantity++;
                }
                out.add(CoreStore.record(NewsChannel.class, CoreStore.put(CoreStore.copy(row), "quantity", quantity)));
            }
            return new NewsChannelSystemServiceGetCountUnreadNewsData(CoreStore.ok(), out);
        }
    }

    @Implements(NewsSystemService.class)
    public static class ShadowNewsSystemService {
        @Implementation protected static NewsSystemServiceGetByNewsItemIdData getByNewsItemId(long newsItemId) {
            JSONObject row = CoreStore.find("newsItems", "newsItemId", newsItemId);
            return new NewsSystemServiceGetByNewsItemIdData(row == null ? CoreStore.fail("notFound") : CoreStore.ok(), item(row));
        }

        /** A page of the channel's items, newest first. */
        @Implementation protected static NewsSystemServiceGetListByChannelIdData getListByChannelId(long newsChannelId, int start, int limit, String token) {
            if (!authorized(token)) return new NewsSystemServiceGetListByChannelIdData(CoreStore.fail("accessTokenInvalid"), new ArrayList<>());
            return new NewsSystemServiceGetListByChannelIdData(CoreStore.ok(), newest(CoreStore.where("newsItems", "newsChannelId", newsChannelId), start, limit));
        }

        /** A page of the items whose title or text holds the query (any case), newest first. */
        @Implementation protected static NewsSystemServiceSearchData search(String query, int start, int limit) {
            String q = query.trim().toLowerCase(Locale.ROOT);
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject row : CoreStore.table("newsItems")) {
                if (!q.isEmpty() && (row.optString("title") + " " + row.optString("content")).toLowerCase(Locale.ROOT).contains(q)) found.add(row);
            }
            return new NewsSystemServiceSearchData(CoreStore.ok(), newest(found, start, limit));
        }
    }

    @Implements(NewsHelper.class)
    public static class ShadowNewsHelper {
        /** The feed's favourite box: saves the item to the customer's news, or removes it when it is saved. */
        @Implementation protected static void markAsFavorite(NewsItem newsItem) {
            String token = CoreStore.customerOrEmpty().getToken();
            ArrayList<Long> ids = new ArrayList<>();
            ids.add(newsItem.getNewsItemId());
            if (ShadowMyNewsItemRepository.hasByNewsItemId(newsItem.getNewsItemId())) ShadowMyNewsSystemService.removeByList(ids, token);
            else ShadowMyNewsSystemService.add(newsItem.getNewsItemId(), token);
        }

        /** Records a "news-viewed" event of the given type; sent at once when sync is set. */
        @Implementation protected static void markAsViewed(NewsItem newsItem, String type, boolean sync) {
            HashMap<String, String> data = new HashMap<>();
            data.put("news-item-id", String.valueOf(newsItem.getNewsItemId()));
            data.put("news-channel-id", String.valueOf(newsItem.getNewsChannelId()));
            data.put("type", type);
            Event event = EventHelper.createWithData("news-viewed", data);
            event = EventHelper.changeId(event, CoreShadows.ShadowEventRepository.insert(event));
            if (sync) CoreShadows.ShadowEventSystemService.process(event);
        }
    }

    /** The customer's saved news ("myNews" rows: id, customerId, newsItemId, downloaded), newest first. */
    @Implements(MyNewsItemRepository.class)
    public static class ShadowMyNewsItemRepository {
        static List<JSONObject> rows() {
            List<JSONObject> rows = CoreStore.where("myNews", "customerId", CoreStore.customerOrEmpty().getCustomerId());
            rows.sort(Comparator.comparingLong((JSONObject r) -> r.optLong("id")).reversed());
            return rows;
        }

        static MyNewsItem record(JSONObject row) {
            if (row == null) return CoreStore.record(MyNewsItem.class, new JSONObject());
            JSONObject item = CoreStore.find("newsItems", "newsItemId", row.optLong("newsItemId"));
            return CoreStore.record(MyNewsItem.class, CoreStore.put(CoreStore.copy(row), "newsItem", item == null ? new JSONObject() : item));
        }

        static JSONObject row(long newsItemId) {
            for (JSONObject row : rows()) if (row.optLong("newsItemId") == newsItemId) return row;
            return null;
        }

        @Implementation protected static ArrayList<MyNewsItem> findAllOrderByCreatedAtDesc() {
            ArrayList<MyNewsItem> out = new ArrayList<>();
            for (JSONObject row : rows()) out.add(record(row));
            return out;
        }

        /** The saved item, or an empty one (id 0). */
        @Implementation protected static MyNewsItem findByNewsItemId(long newsItemId) { return record(row(newsItemId)); }

        @Implementation protected static boolean hasByNewsItemId(long newsItemId) { return row(newsItemId) != null; }

        @Implementation protected static void setDownloadedByNewsItemId(long newsItemId, boolean downloaded) {
            JSONObject row = row(newsItemId);
            if (row != null) CoreStore.put(row, "downloaded", downloaded);
        }
    }

    @Implements(MyNewsSystemService.class)
    public static class ShadowMyNewsSystemService {
        /** Saves a known item for the customer; added is false when it was saved already. */
        @Implementation protected static MyNewsSystemServiceAddData add(long newsItemId, String token) {
            if (!authorized(token)) return new MyNewsSystemServiceAddData(CoreStore.fail("accessTokenInvalid"), false);
            if (CoreStore.find("newsItems", "newsItemId", newsItemId) == null) return new MyNewsSystemServiceAddData(CoreStore.fail("notFound"), false);
            if (ShadowMyNewsItemRepository.hasByNewsItemId(newsItemId)) return new MyNewsSystemServiceAddData(CoreStore.ok(), false);
            CoreStore.table("myNews").add(CoreStore.put(new JSONObject(), "id", CoreStore.nextId(),
                    "customerId", CoreStore.customer.getCustomerId(), "newsItemId", newsItemId, "downloaded", false));
            return new MyNewsSystemServiceAddData(CoreStore.ok(), true);
        }

        /** The saved item after this one in the list (the first for 0), or an empty one (id 0). */
        @Implementation protected static MyNewsItem getNextByNewsItemId(long newsItemId) { return neighbour(newsItemId, 1); }

        @Implementation protected static MyNewsItem getPreviousByNewsItemId(long newsItemId) { return neighbour(newsItemId, -1); }

        private static MyNewsItem neighbour(long newsItemId, int step) {
            List<JSONObject> rows = ShadowMyNewsItemRepository.rows();
            int at = -1;
            for (int i = 0; i < rows.size(); i++) if (rows.get(i).optLong("newsItemId") == newsItemId) at = i;
            int next = newsItemId == 0 && step > 0 ? 0 : at < 0 ? -1 : at + step;
            return ShadowMyNewsItemRepository.record(next >= 0 && next < rows.size() ? rows.get(next) : null);
        }

        @Implementation protected static MyNewsSystemServiceRemoveByListData removeByList(ArrayList<Long> newsItemIds, String token) {
            if (!authorized(token)) return new MyNewsSystemServiceRemoveByListData(CoreStore.fail("accessTokenInvalid"), false);
            boolean removed = false;
            for (Long id : newsItemIds) {
                JSONObject row = ShadowMyNewsItemRepository.row(id);
                removed |= row != null && CoreStore.table("myNews").remove(row);
            }
            return new MyNewsSystemServiceRemoveByListData(CoreStore.ok(), removed);
        }

        /** The device's list is the customer's list on the server: nothing to fetch. */
        @Implementation protected static MyNewsSystemServiceUpdateListData updateList(String token) {
            Response response = authorized(token) ? CoreStore.ok() : CoreStore.fail("accessTokenInvalid");
            return new MyNewsSystemServiceUpdateListData(response);
        }
    }
}
