/*
 * Exposes app-wide settings and state kept by native code as static getter and setter pairs. These
 * cover last product, per-product season and chapter order, marketplace, customer, playback and
 * download options, dialog flags and timestamps, tokens, theme and reader settings. A second group
 * tracks named events by check, by day, by session, by count and by expiry, each with
 * per-identifier remove and remove-all calls. clearData and the three store methods take no
 * arguments, unlike the per-key setters.
 */
package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.Customer;
import com.brisatia.domain.LastProduct;
import com.brisatia.domain.Product;
import com.brisatia.domain.ProductSeason;

import java.util.Date;

public abstract class SharedDataHelper {

    public static native void setLastProduct(LastProduct lastProduct);

    public static native LastProduct getLastProduct();

    /**
     * The setters take a productId, but the getters take a whole Product, so reading a value back
     * requires a Product object and not just its id.
     */
    public static native void setProductSeason(long productId, long seasonId);

    public static native ProductSeason getProductSeason(Product product);

    /**
     * The chapter order is stored as a free-form orderEnum string, and the getter returns that
     * string form.
     */
    public static native void setProductChapterOrder(long productId, String orderEnum);

    public static native String getProductChapterOrder(Product product);

    public static native void setMarketplace(String marketplaceId);

    public static native String getMarketplace();

    public static native void setCustomer(Customer customer);

    public static native Customer getCustomer();

    public static native void setAutoPlayOnlyOnWifi(boolean autoPlayOnlyOnWifi);

    public static native boolean getAutoPlayOnlyOnWifi();

    public static native void setDownloadOnlyOnWifi(boolean downloadOnlyOnWifi);

    public static native boolean getDownloadOnlyOnWifi();

    /**
     * Speed is a float, while rewind and forward times are ints. The "Foward" spelling is part of
     * the method names and must be used exactly as written.
     */
    public static native float getPlayerSpeedValue();

    public static native void setPlayerSpeedValue(float playerSpeedValue);

    public static native int getPlayerRewindTime();

    public static native void setPlayerRewindTime(int playerRewindTime);

    public static native int getPlayerFowardTime();

    public static native void setPlayerFowardTime(int playerFowardTime);

    public static native float getNewsDetailsFontSize();

    public static native void setNewsDetailsFontSize(float newsDetailsFontSize);

    public static native boolean getIsFirstNewsOpen();

    public static native void setIsFirstNewsOpen(boolean isFirstNewsOpen);

    public static native boolean getCollectedInstallReferrer();

    public static native void setCollectedInstallReferrer(boolean collectedInstallReferrer);

    /**
     * The consumed-first-chapter flag is keyed by a catalog type string, so each type has its own
     * flag. The setter takes only the key and no value.
     */
    public static native void setConsumedFirstChapterOfCatalogType(String catalogType);

    public static native boolean getConsumedFirstChapterOfCatalogType(String catalogType);

    public static native void setUpdateEmailSkip(boolean updateEmailSkip);

    public static native boolean getUpdateEmailSkip();

    public static native void setStartOnKidsMode(boolean startOnKidsMode);

    public static native boolean getStartOnKidsMode();

    public static native void setRestoreMarketplaceId(String restoreMarketplaceId);

    public static native String getRestoreMarketplaceId();

    public static native void setRatingDialogFinished(boolean ratingDialogFinished);

    public static native boolean getRatingDialogFinished();

    /**
     * Like the catalog-type setter, setConsumedFirstNews takes no value.
     */
    public static native void setConsumedFirstNews();

    public static native boolean getConsumedFirstNews();

    public static native void setTheme(String theme);

    public static native String getTheme();

    public static native void setReaderSettings(String readerSettings);

    public static native String getReaderSettings();

    public static native void setPushNotificationToken(String pushNotificationToken);

    public static native String getPushNotificationToken();

    public static native void setPushNotificationSent(boolean pushNotificationSent);

    public static native boolean getPushNotificationSent();

    public static native void setAiChatVoice(String aiChatVoice);

    public static native String getAiChatVoice();

    /**
     * clearData takes no arguments, so which stored values it resets is decided entirely in native
     * code.
     */
    public static native void clearData();

    public static native void setFindawaySession(String session);

    public static native String getFindawaySession();

    public static native void setFirebasePushNotificationToken(String notificationToken);

    public static native String getFirebasePushNotificationToken();

    public static native void setSubscriptionDialogOpenedAt(Date subscriptionDialogOpenedAt);

    public static native Date getSubscriptionDialogOpenedAt();

    public static native void setRatingDialogOpenedAt(Date ratingDialogOpenedAt);

    public static native Date getRatingDialogOpenedAt();

    public static native void eventCheckRemove(String identifier);

    public static native void eventCheckRemoveAll();

    /**
     * The has* checks take only the identifier. The get*Exists queries also take the time window
     * and the flags.
     */
    public static native boolean hasEventCheck(String identifier);

    /**
     * This query combines a window in seconds with three flags: perDay, perSession and
     * withExpires. The by-day and by-session variants swap one dimension for an explicit Date or
     * session string and keep the other two flags.
     */
    public static native boolean getEventCheckExists(String identifier, int seconds, boolean perDay, boolean perSession, boolean withExpires);

    public static native void eventCheckByDayRemove(String identifier);

    public static native void eventCheckByDayRemoveAll();

    public static native boolean hasEventCheckByDay(String identifier);

    public static native boolean getEventCheckExistsByDay(String identifier, Date date, boolean perSession, boolean withExpires);

    public static native void eventCheckBySessionRemove(String identifier);

    public static native void eventCheckBySessionRemoveAll();

    public static native boolean hasEventCheckBySession(String identifier);

    public static native boolean getEventCheckExistsBySession(String identifier, String session, boolean perDay, boolean withExpires);

    public static native void eventCountRemove(String identifier);

    public static native void eventCountRemoveAll();

    /**
     * Counting has only a by-day query. maxCount is passed as a long together with the date, the
     * session flag and the expiry flag.
     */
    public static native long getEventCountByDay(String identifier, Date date, long maxCount, boolean perSession, boolean withExpires);

    public static native void eventExpireRemove(String identifier);

    public static native void eventExpireRemoveAll();

    /**
     * Expiry is set per name in int seconds and then queried by the same name, either for
     * existence or for whether it has expired.
     */
    public static native boolean hasEventExpireByName(String identifier);

    public static native boolean getEventExpireHasExpiredByName(String identifier);

    public static native void setEventExpireSecondsByName(String identifier, int seconds);

    /**
     * The three store calls take no arguments and return nothing, unlike setCustomer,
     * setLastProduct and setMarketplace, which each take a value.
     */
    public static native void storeCustomer();

    public static native void storeLastProduct();

    public static native void storeMarketplace();

    public static final class CppProxy extends SharedDataHelper
    {
        private final long nativeRef;
        private final java.util.concurrent.atomic.AtomicBoolean destroyed = new java.util.concurrent.atomic.AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle throws before registration, so every live proxy holds a nonzero native
            // reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
