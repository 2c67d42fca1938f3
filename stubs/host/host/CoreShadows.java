// Stand-in for the native core (test class path only): Robolectric shadows of the com.brisatia classes
// whose native methods the app calls, listed in src/test/resources/robolectric.properties. Each does
// its native's work on the in-memory store (CoreStore); natives without a shadow keep Robolectric's
// default (nothing done, a zero/null answer).
package host;

import com.brisatia.core.ApplicationCore;
import com.brisatia.data.SharedData;
import com.brisatia.data.SharedDataPlatformService;
import com.brisatia.domain.Customer;
import com.brisatia.domain.DeviceData;
import com.brisatia.domain.InitializationData;
import com.brisatia.domain.LastProduct;
import com.brisatia.domain.Marketplace;
import com.brisatia.domain.Response;
import com.brisatia.helper.ApplicationDataHelper;
import com.brisatia.helper.CustomerHelper;
import com.brisatia.helper.EnvironmentHelper;
import com.brisatia.helper.MarketplaceHelper;
import com.brisatia.helper.SharedDataHelper;
import com.brisatia.io.FileHelper;
import com.brisatia.io.FileHelperPlatformService;
import com.brisatia.net.http.HttpClient;
import com.brisatia.net.http.HttpClientPlatformService;
import com.brisatia.systemservice.CustomerSystemService;
import com.brisatia.systemservice.CustomerSystemServiceLoginData;
import com.brisatia.systemservice.ExternalProductSystemService;
import com.brisatia.systemservice.FeaturedSystemService;
import com.brisatia.systemservice.FeaturedSystemServiceGetData;
import com.brisatia.time.DateTime;
import com.brisatia.domain.FeaturedData;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public final class CoreShadows {
    private CoreShadows() {}

    static {
        CoreStore.reset();
    }

    private static <T> T setting(String key, T fallback) {
        @SuppressWarnings("unchecked") T v = (T) CoreStore.settings.get(key);
        return v == null ? fallback : v;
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
        @Override public void setLastProduct(LastProduct lastProduct) { CoreStore.settings.put("lastProduct", lastProduct); }
    }

    @Implements(ApplicationCore.class)
    public static class ShadowApplicationCore {
        private static final ApplicationCore CORE = new StoreApplicationCore();

        @Implementation protected static ApplicationCore shared() { return CORE; }

        @Resetter public static void reset() { CoreStore.reset(); }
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

    @Implements(FileHelper.class)
    public static class ShadowFileHelper {
        private static final FileHelper SHARED = new FileHelper() {
            @Override public void setPlatformService(FileHelperPlatformService platformService) {}
        };

        @Implementation protected static FileHelper shared() { return SHARED; }
    }

    /** The environment is the device key the app initialized the core with. */
    @Implements(EnvironmentHelper.class)
    public static class ShadowEnvironmentHelper {
        private static boolean is(String key) {
            return CoreStore.initializationData != null && key.equals(CoreStore.initializationData.getDeviceKey());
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
    }

    @Implements(CustomerHelper.class)
    public static class ShadowCustomerHelper {
        @Implementation protected static boolean isLogged() { return CoreStore.customer != null; }

        @Implementation protected static String getToken() { return CoreStore.customer == null ? "" : CoreStore.customer.getToken(); }

        /** A logged-in customer without an e-mail must give one, unless the update was skipped. */
        @Implementation protected static boolean needUpdateEmail(boolean isOtp) {
            return CoreStore.customer != null && CoreStore.customer.getEmail().isEmpty()
                    && !setting("updateEmailSkip", false) && CoreStore.marketplace().getCanUpdateEmail();
        }

        @Implementation protected static void onCustomerLogin(Customer customer) { CoreStore.customer = customer; }

        @Implementation protected static void onCustomerLogout() { CoreStore.customer = null; }
    }

    @Implements(CustomerSystemService.class)
    public static class ShadowCustomerSystemService {
        /** Checks the password of a stored account. */
        @Implementation protected static CustomerSystemServiceLoginData login(String username, String password, String fcmDeviceToken) {
            Customer customer = CoreStore.login(username, password);
            Response response = customer != null
                    ? new Response(true, "", false, null, null)
                    : new Response(false, "Invalid e-mail or password", true, null, null);
            return new CustomerSystemServiceLoginData(response, customer);
        }
    }

    @Implements(ApplicationDataHelper.class)
    public static class ShadowApplicationDataHelper {
        @Implementation protected static boolean isKidsMode() { return setting("kidsMode", false); }

        @Implementation protected static void setKidsMode(boolean kidsMode) { CoreStore.settings.put("kidsMode", kidsMode); }
    }

    @Implements(MarketplaceHelper.class)
    public static class ShadowMarketplaceHelper {
        @Implementation protected static String getMarketplaceId() { return CoreStore.marketplace().getMarketplaceId(); }
    }

    @Implements(SharedDataHelper.class)
    public static class ShadowSharedDataHelper {
        @Implementation protected static void setMarketplace(String marketplaceId) { CoreStore.marketplaceId = marketplaceId; }
        @Implementation protected static String getMarketplace() { return CoreStore.marketplaceId == null ? "" : CoreStore.marketplaceId; }
        @Implementation protected static void setCustomer(Customer customer) { CoreStore.customer = customer; }
        @Implementation protected static Customer getCustomer() { return CoreStore.customerOrEmpty(); }
        @Implementation protected static boolean getAutoPlayOnlyOnWifi() { return setting("autoPlayOnlyOnWifi", false); }
        @Implementation protected static void setAutoPlayOnlyOnWifi(boolean v) { CoreStore.settings.put("autoPlayOnlyOnWifi", v); }
        @Implementation protected static boolean getDownloadOnlyOnWifi() { return setting("downloadOnlyOnWifi", false); }
        @Implementation protected static void setDownloadOnlyOnWifi(boolean v) { CoreStore.settings.put("downloadOnlyOnWifi", v); }
        @Implementation protected static boolean getCollectedInstallReferrer() { return setting("collectedInstallReferrer", false); }
        @Implementation protected static void setCollectedInstallReferrer(boolean v) { CoreStore.settings.put("collectedInstallReferrer", v); }
        @Implementation protected static boolean getUpdateEmailSkip() { return setting("updateEmailSkip", false); }
        @Implementation protected static void setUpdateEmailSkip(boolean v) { CoreStore.settings.put("updateEmailSkip", v); }
        @Implementation protected static boolean getStartOnKidsMode() { return setting("startOnKidsMode", false); }
        @Implementation protected static void setStartOnKidsMode(boolean v) { CoreStore.settings.put("startOnKidsMode", v); }
        @Implementation protected static String getTheme() { return setting("theme", ""); }
        @Implementation protected static void setTheme(String v) { CoreStore.settings.put("theme", v); }
        @Implementation protected static String getReaderSettings() { return setting("readerSettings", ""); }
        @Implementation protected static void setReaderSettings(String v) { CoreStore.settings.put("readerSettings", v); }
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

    @Implements(FeaturedSystemService.class)
    public static class ShadowFeaturedSystemService {
        /** The stored sections of the named featured page (the home page has no name). */
        @Implementation protected static FeaturedSystemServiceGetData getDataByName(String screenName, String configJsonData) {
            ArrayList<FeaturedData> list = CoreStore.list(FeaturedData.class, CoreStore.seed().optJSONObject("featured"), screenName == null ? "" : screenName);
            return new FeaturedSystemServiceGetData(new Response(true, "", false, null, null), list, "", "");
        }
    }
}
