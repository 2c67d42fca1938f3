// Stand-in for the native core (test class path only): Robolectric shadows of the com.brisatia classes
// whose native methods the app calls, listed in src/test/resources/robolectric.properties. Each does
// its native's work on the in-memory store (CoreStore). This file: the core's singletons, environment,
// marketplace, settings, dates, files and events; the other *Shadows files hold the services.
package host;

import com.brisatia.core.ApplicationCore;
import com.brisatia.data.SharedData;
import com.brisatia.data.SharedDataPlatformService;
import com.brisatia.domain.Customer;
import com.brisatia.domain.DeviceData;
import com.brisatia.domain.Download;
import com.brisatia.domain.Event;
import com.brisatia.domain.InitializationData;
import com.brisatia.domain.LastProduct;
import com.brisatia.domain.Marketplace;
import com.brisatia.domain.Product;
import com.brisatia.domain.ReferenceAction;
import com.brisatia.domain.ReferenceUtm;
import com.brisatia.helper.ApplicationDataHelper;
import com.brisatia.helper.EnvironmentHelper;
import com.brisatia.helper.EventHelper;
import com.brisatia.helper.MarketplaceHelper;
import com.brisatia.helper.ReferenceHelper;
import com.brisatia.helper.SharedDataHelper;
import com.brisatia.io.FileHelper;
import com.brisatia.io.FileHelperPlatformService;
import com.brisatia.net.http.HttpClient;
import com.brisatia.net.http.HttpClientPlatformService;
import com.brisatia.repository.EventRepository;
import com.brisatia.session.ApplicationSession;
import com.brisatia.systemservice.AppSystemService;
import com.brisatia.systemservice.EventSystemService;
import com.brisatia.systemservice.EventSystemServiceProcessData;
import com.brisatia.systemservice.EventSystemServiceProcessListData;
import com.brisatia.systemservice.EventSystemServiceSendData;
import com.brisatia.systemservice.ExternalProductSystemService;
import com.brisatia.systemservice.PushSystemService;
import com.brisatia.systemservice.PushSystemServiceRegisterTokenData;
import com.brisatia.text.StringHelper;
import com.brisatia.time.DateTime;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class CoreShadows {
    private CoreShadows() {}

    @SuppressWarnings("unchecked")
    static <T> T setting(String key, T fallback) {
        T v = (T) CoreStore.settings.get(key);
        return v == null ? fallback : v;
    }

    static void set(String key, Object value) {
        CoreStore.settings.put(key, value);
    }

    /** The core's entry point, working on the store. */
    static final class StoreApplicationCore extends ApplicationCore {
        @Override public void initialize(InitializationData initializationData, DeviceData deviceData) {
            CoreStore.initializationData = initializationData;
            CoreStore.deviceData = deviceData;
        }
        @Override public void setExternalProductSystemService(ExternalProductSystemService service) {}
        @Override public String getVersion() { return "stand-in"; }
        @Override public DeviceData getDeviceData() { return CoreStore.deviceData; }
        @Override public Customer getCustomer() { return CoreStore.customerOrEmpty(); }
        @Override public Marketplace getMarketplace() { return CoreStore.marketplace(); }
        @Override public void setMarketplace(Marketplace marketplace) { CoreStore.marketplaceId = marketplace.getMarketplaceId(); }
        @Override public ArrayList<Marketplace> getMarketplaceList() { return CoreStore.marketplaces(); }
        @Override public LastProduct getLastProduct() { return setting("lastProduct", null); }
        @Override public void setLastProduct(LastProduct lastProduct) { set("lastProduct", lastProduct); }
    }

    @Implements(ApplicationCore.class)
    public static class ShadowApplicationCore {
        private static final ApplicationCore CORE = new StoreApplicationCore();

        @Implementation protected static ApplicationCore shared() { return CORE; }
    }

    @Implements(SharedData.class)
    public static class ShadowSharedData {
        private static final SharedData SHARED = new SharedData() {
            @Override public void setPlatformService(SharedDataPlatformService platformService) {}
        };

        @Implementation protected static SharedData shared() { return SHARED; }
    }

    @Implements(HttpClient.class)
    public static class ShadowHttpClient {
        private static final HttpClient SHARED = new HttpClient() {
            @Override public void setPlatformService(HttpClientPlatformService platformService) {}
        };

        @Implementation protected static HttpClient shared() { return SHARED; }
    }

    /** File calls on the device's file system. */
    @Implements(FileHelper.class)
    public static class ShadowFileHelper {
        private static final FileHelper SHARED = new FileHelper() {
            @Override public void setPlatformService(FileHelperPlatformService platformService) {}
        };

        @Implementation protected static FileHelper shared() { return SHARED; }
        @Implementation protected static boolean createDir(String path) { File f = new File(path); return f.isDirectory() || f.mkdirs(); }
        @Implementation protected static boolean isFile(String path) { return new File(path).isFile(); }
        @Implementation protected static boolean removeFile(String path) { return new File(path).delete(); }
        @Implementation protected static String join(String path1, String path2) { return new File(path1, path2).getPath(); }
        @Implementation protected static String getFilename(String path) { return new File(path).getName(); }

        @Implementation protected static String getExtension(String path) {
            String name = new File(path).getName();
            return name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.'));
        }

        @Implementation protected static String getFilenameFromUrl(String url) {
            String path = url.replaceAll("[?#].*$", "");
            return path.substring(path.lastIndexOf('/') + 1);
        }
    }

    /** One usage session per app process; renewing starts a new one. */
    @Implements(ApplicationSession.class)
    public static class ShadowApplicationSession {
        private static final ApplicationSession SESSION = new ApplicationSession() {
            @Override public String getSessionId() { return setting("sessionId", ""); }
            @Override public boolean isExpired(boolean checkOnly) { return setting("sessionId", "").isEmpty(); }
            @Override public void renew() { set("sessionId", UUID.randomUUID().toString()); }
        };

        @Implementation protected static ApplicationSession shared() {
            if (SESSION.isExpired(true)) SESSION.renew();
            return SESSION;
        }
    }

    /** The environment is the device key the app initialized the core with; paths lie under its storage path. */
    @Implements(EnvironmentHelper.class)
    public static class ShadowEnvironmentHelper {
        private static boolean is(String key) {
            return CoreStore.initializationData != null && key.equals(CoreStore.initializationData.getDeviceKey());
        }

        private static String dir(String... parts) {
            File f = new File(CoreStore.initializationData == null ? "" : CoreStore.initializationData.getLocalStoragePath());
            for (String part : parts) f = new File(f, part);
            return f.getPath();
        }

        /** A downloaded file keeps the name its URL gives it (the chapter's or the news item's audio). */
        private static String fileName(Download download) {
            JSONObject chapter = CoreStore.find("chapters", "chapterId", download.getChapterId());
            JSONObject news = CoreStore.find("newsItems", "newsItemId", download.getNewsItemId());
            String url = chapter != null ? chapter.optString("fileUrl") : news != null ? news.optString("audioUrl") : "";
            return ShadowFileHelper.getFilenameFromUrl(url);
        }

        @Implementation protected static boolean isUreader() { return is("ureader"); }
        @Implementation protected static boolean isClaro() { return is("claro"); }
        @Implementation protected static boolean isLivrosNarrados() { return is("livrosNarrados"); }
        @Implementation protected static boolean isClaroEbooks() { return is("claroEbooks"); }
        @Implementation protected static boolean isClaroAudiobooks() { return is("claroAudiobooks"); }
        @Implementation protected static boolean isClaroDocs() { return is("claroDocs"); }
        @Implementation protected static boolean isBrisatiaJornais() { return is("brisatiaJornais"); }
        @Implementation protected static boolean isVolkswagen() { return is("volkswagen"); }
        @Implementation protected static boolean isAudimo() { return is("audimo"); }
        @Implementation protected static boolean isAudimoReader() { return is("audimoReader"); }
        @Implementation protected static boolean isNextel() { return is("nextel"); }
        @Implementation protected static boolean isBrisatia() { return is("brisatia"); }
        @Implementation protected static boolean isBrisatiaPlus() { return is("brisatiaPlus"); }
        @Implementation protected static boolean isBrisatiaKids() { return is("brisatiaKids"); }
        @Implementation protected static boolean isBrisatiaMusic() { return is("brisatiaMusic"); }
        @Implementation protected static boolean isBrisatiaGo() { return is("brisatiaGo"); }
        @Implementation protected static boolean isBrisatiaNews() { return is("brisatiaNews"); }
        @Implementation protected static boolean isTest() { return is("test"); }

        @Implementation protected static String getDownloadDir() { return dir("downloads"); }
        @Implementation protected static String getProductDownloadDir(long productId, boolean isPreview) {
            return dir("downloads", (isPreview ? "preview-" : "") + productId);
        }
        @Implementation protected static String getAudioDir(long productId, boolean isPreview) { return new File(getProductDownloadDir(productId, isPreview), "audio").getPath(); }
        @Implementation protected static String getAudioFilePath(long productId, Download download, boolean isPreview) {
            return new File(getAudioDir(productId, isPreview), fileName(download)).getPath();
        }
        @Implementation protected static String getEpubDownloadFilePath(long productId, boolean isPreview) { return new File(getProductDownloadDir(productId, isPreview), productId + ".epub").getPath(); }
        @Implementation protected static String getPdfDownloadFilePath(long productId, boolean isPreview) { return new File(getProductDownloadDir(productId, isPreview), productId + ".pdf").getPath(); }
        @Implementation protected static String getNewsAudioDir(long newsItemId) { return dir("news", String.valueOf(newsItemId)); }
        @Implementation protected static String getNewsAudioFilePath(long newsItemId, Download download) {
            return new File(getNewsAudioDir(newsItemId), fileName(download)).getPath();
        }
        @Implementation protected static String getTempFilePath(String fileName) { return dir("tmp", fileName); }

        @Implementation protected static boolean isProductTypeAllowed(String productType) { return CoreStore.marketplace().getProductTypeAllowed().contains(productType); }
        @Implementation protected static boolean isProductEngineAllowed(String productEngine) { return CoreStore.marketplace().getProductEngineAllowed().contains(productEngine); }
    }

    @Implements(ApplicationDataHelper.class)
    public static class ShadowApplicationDataHelper {
        @Implementation protected static boolean isKidsMode() { return setting("kidsMode", false); }

        @Implementation protected static void setKidsMode(boolean kidsMode) { set("kidsMode", kidsMode); }
    }

    /** The chosen marketplace's addresses (its production URLs). */
    @Implements(MarketplaceHelper.class)
    public static class ShadowMarketplaceHelper {
        @Implementation protected static String getMarketplaceId() { return CoreStore.marketplace().getMarketplaceId(); }
        @Implementation protected static String getMarketplaceUrl() { return CoreStore.marketplace().getProductionBaseUrl(); }
        @Implementation protected static String getMarketplaceApiUrl() { return CoreStore.marketplace().getProductionBaseApiUrl(); }
        @Implementation protected static String getMarketplaceMediaUrl() { return CoreStore.marketplace().getProductionMediaBaseUrl(); }
        @Implementation protected static String getMarketplaceNewsMediaUrl() { return CoreStore.marketplace().getProductionNewsMediaBaseUrl(); }
    }

    /** The device's kept settings. */
    @Implements(SharedDataHelper.class)
    public static class ShadowSharedDataHelper {
        private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        @Implementation protected static void setMarketplace(String marketplaceId) { CoreStore.marketplaceId = marketplaceId; }
        @Implementation protected static String getMarketplace() { return CoreStore.marketplaceId == null ? "" : CoreStore.marketplaceId; }
        @Implementation protected static void storeMarketplace() { set("storedMarketplace", CoreStore.marketplaceId); }
        @Implementation protected static void setCustomer(Customer customer) { CoreStore.customer = customer; }
        @Implementation protected static Customer getCustomer() { return CoreStore.customerOrEmpty(); }
        @Implementation protected static void storeLastProduct() {}
        @Implementation protected static String getProductChapterOrder(Product product) { return setting("chapterOrder-" + product.getId(), product.getChapterOrder()); }
        @Implementation protected static boolean getAutoPlayOnlyOnWifi() { return setting("autoPlayOnlyOnWifi", false); }
        @Implementation protected static void setAutoPlayOnlyOnWifi(boolean v) { set("autoPlayOnlyOnWifi", v); }
        @Implementation protected static boolean getDownloadOnlyOnWifi() { return setting("downloadOnlyOnWifi", false); }
        @Implementation protected static void setDownloadOnlyOnWifi(boolean v) { set("downloadOnlyOnWifi", v); }
        @Implementation protected static float getPlayerSpeedValue() { return setting("playerSpeedValue", 1.0f); }
        @Implementation protected static void setPlayerSpeedValue(float v) { set("playerSpeedValue", v); }
        @Implementation protected static int getPlayerRewindTime() { return setting("playerRewindTime", 30); }
        @Implementation protected static void setPlayerRewindTime(int v) { set("playerRewindTime", v); }
        @Implementation protected static int getPlayerFowardTime() { return setting("playerFowardTime", 30); }
        @Implementation protected static void setPlayerFowardTime(int v) { set("playerFowardTime", v); }
        @Implementation protected static float getNewsDetailsFontSize() { return setting("newsDetailsFontSize", 0f); }
        @Implementation protected static void setNewsDetailsFontSize(float v) { set("newsDetailsFontSize", v); }
        @Implementation protected static boolean getCollectedInstallReferrer() { return setting("collectedInstallReferrer", false); }
        @Implementation protected static void setCollectedInstallReferrer(boolean v) { set("collectedInstallReferrer", v); }
        @Implementation protected static boolean getConsumedFirstChapterOfCatalogType(String catalogType) { return setting("consumedFirstChapter-" + catalogType, false); }
        @Implementation protected static void setConsumedFirstChapterOfCatalogType(String catalogType) { set("consumedFirstChapter-" + catalogType, true); }
        @Implementation protected static boolean getConsumedFirstNews() { return setting("consumedFirstNews", false); }
        @Implementation protected static void setConsumedFirstNews() { set("consumedFirstNews", true); }
        @Implementation protected static boolean getUpdateEmailSkip() { return setting("updateEmailSkip", false); }
        @Implementation protected static void setUpdateEmailSkip(boolean v) { set("updateEmailSkip", v); }
        @Implementation protected static boolean getStartOnKidsMode() { return setting("startOnKidsMode", false); }
        @Implementation protected static void setStartOnKidsMode(boolean v) { set("startOnKidsMode", v); }
        @Implementation protected static void setRatingDialogFinished(boolean v) { set("ratingDialogFinished", v); }
        @Implementation protected static void setRatingDialogOpenedAt(Date v) { set("ratingDialogOpenedAt", v); }
        @Implementation protected static String getTheme() { return setting("theme", ""); }
        @Implementation protected static void setTheme(String v) { set("theme", v); }
        @Implementation protected static String getReaderSettings() { return setting("readerSettings", ""); }
        @Implementation protected static void setReaderSettings(String v) { set("readerSettings", v); }
        @Implementation protected static String getPushNotificationToken() { return setting("pushNotificationToken", ""); }
        @Implementation protected static void setPushNotificationToken(String v) { set("pushNotificationToken", v); }
        @Implementation protected static void setPushNotificationSent(boolean v) { set("pushNotificationSent", v); }
        @Implementation protected static String getFirebasePushNotificationToken() { return setting("firebasePushNotificationToken", ""); }
        @Implementation protected static void setFirebasePushNotificationToken(String v) { set("firebasePushNotificationToken", v); }
        @Implementation protected static String getFindawaySession() { return setting("findawaySession", ""); }
        @Implementation protected static void setFindawaySession(String v) { set("findawaySession", v); }

        /** Whether the check was already made (this day, this session); the first call records it and answers false. */
        private static boolean check(String key) {
            if (setting("eventCheck-" + key, false)) return true;
            set("eventCheck-" + key, true);
            return false;
        }

        @Implementation protected static boolean getEventCheckExistsByDay(String identifier, Date date, boolean perSession, boolean withExpires) {
            return check(identifier + "@" + DAY.format(date) + (perSession ? "@" + ShadowApplicationSession.shared().getSessionId() : ""));
        }

        @Implementation protected static boolean getEventCheckExistsBySession(String identifier, String session, boolean perDay, boolean withExpires) {
            return check(identifier + "@" + session + (perDay ? "@" + DAY.format(new Date()) : ""));
        }

        @Implementation protected static void eventCheckRemove(String identifier) {
            CoreStore.settings.keySet().removeIf(k -> k.equals("eventCheck-" + identifier) || k.startsWith("eventCheck-" + identifier + "@"));
        }

        @Implementation protected static void setEventExpireSecondsByName(String identifier, int seconds) {
            set("eventExpire-" + identifier, System.currentTimeMillis() + seconds * 1000L);
        }
    }

    @Implements(DateTime.class)
    public static class ShadowDateTime {
        @Implementation protected static Date getCurrentDateTime() { return new Date(); }
        @Implementation protected static String getCurrentTimestampInSecondsAsString() { return String.valueOf(System.currentTimeMillis() / 1000); }
        @Implementation protected static String getCurrentTimestampInMillisecondsAsString() { return String.valueOf(System.currentTimeMillis()); }
        @Implementation protected static String getStringFromDateTime(Date dateTime) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(dateTime);
        }
    }

    @Implements(StringHelper.class)
    public static class ShadowStringHelper {
        @Implementation protected static String decodeUri(String value) { return URLDecoder.decode(value, StandardCharsets.UTF_8); }
    }

    /** Events the app records: kept in the "events" table until sent. */
    @Implements(EventHelper.class)
    public static class ShadowEventHelper {
        @Implementation protected static Event createWithData(String type, Map<String, String> data) {
            return new Event(0, type, new HashMap<>(data), false, new Date());
        }

        @Implementation protected static Event changeId(Event event, long id) {
            return new Event(id, event.getType(), event.getData(), event.getUploaded(), event.getCreatedAt());
        }

        @Implementation protected static void sync(Event event) { ShadowEventSystemService.process(event); }
    }

    @Implements(EventRepository.class)
    public static class ShadowEventRepository {
        @Implementation protected static long insert(Event event) {
            long id = CoreStore.nextId();
            CoreStore.table("events").add(CoreStore.put(CoreStore.json(event), "id", id));
            return id;
        }

        @Implementation protected static ArrayList<Event> findAllNotUploaded() {
            return CoreStore.records(Event.class, CoreStore.where("events", "uploaded", false));
        }

        @Implementation protected static ArrayList<Event> findAllNotUploadedByTypeAndLimit(String type, int limit) {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject row : CoreStore.where("events", "uploaded", false)) {
                if (row.optString("type").equals(type) && out.size() < limit) out.add(row);
            }
            return CoreStore.records(Event.class, out);
        }
    }

    /** Sending an event marks it sent (the server takes every well-formed event); a new one is stored sent. */
    @Implements(EventSystemService.class)
    public static class ShadowEventSystemService {
        private static void markSent(Event event) {
            JSONObject row = event.getId() > 0 ? CoreStore.find("events", "id", event.getId()) : null;
            if (row == null) {
                row = CoreStore.put(CoreStore.json(event), "id", CoreStore.nextId());
                CoreStore.table("events").add(row);
            }
            CoreStore.put(row, "uploaded", true);
        }

        @Implementation protected static EventSystemServiceProcessData process(Event event) {
            markSent(event);
            return new EventSystemServiceProcessData(CoreStore.ok());
        }

        @Implementation protected static EventSystemServiceSendData send(Event event) {
            markSent(event);
            return new EventSystemServiceSendData(CoreStore.ok());
        }

        @Implementation protected static EventSystemServiceProcessListData processList(ArrayList<Event> events, int limit) {
            for (int i = 0; i < events.size() && i < limit; i++) markSent(events.get(i));
            return new EventSystemServiceProcessListData(CoreStore.ok());
        }
    }

    /** Reference data of a link: read from its query (ref_action, ref_action_info, utm_*), empty where absent. */
    @Implements(ReferenceHelper.class)
    public static class ShadowReferenceHelper {
        static Map<String, String> query(String url) {
            Map<String, String> out = new HashMap<>();
            String q = url.contains("?") ? url.substring(url.indexOf('?') + 1).replaceAll("#.*$", "") : "";
            for (String pair : q.split("&")) {
                if (pair.isEmpty()) continue;
                String[] kv = pair.split("=", 2);
                out.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            return out;
        }

        @Implementation protected static ReferenceAction getReferenceActionByUrl(String url) {
            Map<String, String> q = query(url);
            return new ReferenceAction(q.getOrDefault("ref_action", ""), q.getOrDefault("ref_action_info", ""));
        }

        @Implementation protected static ReferenceUtm getReferenceUtmByUrl(String url) {
            Map<String, String> q = query(url);
            return new ReferenceUtm(q.getOrDefault("utm_source", ""), q.getOrDefault("utm_medium", ""),
                    q.getOrDefault("utm_campaign", ""), q.getOrDefault("utm_content", ""));
        }
    }

    /** The device's push token, registered for the customer ("pushTokens" rows: pushToken, customerId); kept as the device's token and marked sent. */
    @Implements(PushSystemService.class)
    public static class ShadowPushSystemService {
        @Implementation protected static PushSystemServiceRegisterTokenData registerToken(String pushToken, String token) {
            if (pushToken.isEmpty()) return new PushSystemServiceRegisterTokenData(CoreStore.fail("failToAdd"));
            CoreStore.removeWhere("pushTokens", "pushToken", pushToken);
            long customerId = CoreStore.customer != null && CoreStore.customer.getToken().equals(token) ? CoreStore.customer.getCustomerId() : 0;
            CoreStore.table("pushTokens").add(CoreStore.put(new JSONObject(), "pushToken", pushToken, "customerId", customerId));
            set("pushNotificationToken", pushToken);
            set("pushNotificationSent", true);
            return new PushSystemServiceRegisterTokenData(CoreStore.ok());
        }
    }

    @Implements(AppSystemService.class)
    public static class ShadowAppSystemService {
        /** Empties the temporary files' folder, and the downloaded files' (products and news): the device forgets its downloads. */
        @Implementation protected static void removeTemporaryData() {
            File[] files = new File(ShadowEnvironmentHelper.getTempFilePath("-")).getParentFile().listFiles();
            for (int i = 0; files != null && i < files.length; i++) files[i].delete();
            LibraryShadows.deleteTree(new File(ShadowEnvironmentHelper.getDownloadDir()));
            LibraryShadows.deleteTree(new File(ShadowEnvironmentHelper.getNewsAudioDir(0)).getParentFile());
            LibraryShadows.forgetDownloads();
        }
    }
}
