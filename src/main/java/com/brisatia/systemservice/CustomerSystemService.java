/*
 * Exposes customer account, sign-in, entitlement and usage-reporting operations as static native
 * methods, so each call runs in native code and this Java class keeps no state. Yes-or-no checks
 * come first, followed by operations that each return their own result object. CppProxy wraps a
 * native handle registered with djinni's NativeObjectManager.
 */
package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.Event;
import com.brisatia.domain.NewsItem;
import com.brisatia.domain.Product;
import com.brisatia.domain.ProductChapter;
import com.brisatia.domain.ProductLibrary;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class CustomerSystemService {
    /**
     * These six checks return a boolean directly instead of a result object: two take a single
     * library id, two take a list of product libraries, and two take a Product.
     */
    public static native boolean matchWithBundleDigitalLicenses(long libraryId);

    public static native boolean canExchangeProduct(Product product);

    public static native boolean showProductLocked(Product product);

    public static native boolean librariesMatchWithProductLibraries(ArrayList<ProductLibrary> libraries);

    public static native boolean digitalLicenseLibrariesMatchWithProductLibraries(ArrayList<ProductLibrary> libraries);

    public static native boolean matchWithLicenses(long libraryId, ArrayList<String> licenseLibraryIds);

    public static native CustomerSystemServiceGetData getData();

    public static native CustomerSystemServiceGetGuestData getGuestData();

    /**
     * Names, username and three boolean settings travel in one call, so every setting must be
     * passed each time, not only the ones that change.
     */
    public static native CustomerSystemServiceUpdateData update(String firstName, String lastName, String username, boolean changePassword, boolean notification, boolean biometricPermission);

    public static native CustomerSystemServiceAccountAssociationData accountAssociation(String username, String mergePassword);

    /**
     * Password login and both SMS calls take an fcmDeviceToken, while the Google, Facebook and
     * Apple logins take provider tokens or codes instead.
     */
    public static native CustomerSystemServiceLoginData login(String username, String password, String fcmDeviceToken);

    public static native CustomerSystemServiceLogoutData logout();

    /**
     * Takes the password twice, as password and repeat.
     */
    public static native CustomerSystemServiceSignupData signup(String firstName, String lastName, String username, String password, String repeat, boolean subscribe);

    public static native CustomerSystemServiceGetAutoLoginTokenData getAutoLoginToken();

    public static native CustomerSystemServiceUpdateEmailData updateEmail(String email, boolean merge, boolean migrateAccount);

    /**
     * Each sign-in provider has a matching add and remove association pair, and the remove calls
     * take no arguments.
     */
    public static native CustomerSystemServiceGoogleAddAssociationData googleAddAssociation(String idToken);

    public static native CustomerSystemServiceLoginWithGoogleData loginWithGoogle(String idToken);

    public static native CustomerSystemServiceGoogleRemoveAssociationData googleRemoveAssociation();

    public static native CustomerSystemServiceGetGoogleIabObfuscatedAccountData getGoogleIabObfuscatedAccount();

    public static native CustomerSystemServiceCanAccessProductData canAccessProduct(Product product);

    public static native CustomerSystemServiceCanDownloadProductData canDownloadProduct(Product product);

    public static native CustomerSystemServiceCanAccessProductChapterData canAccessProductChapter(Product product, ProductChapter chapter);

    /**
     * Returns the same result type as canAccessProductChapter, but takes a data-source id and a
     * whole chapter list instead of one chapter.
     */
    public static native CustomerSystemServiceCanAccessProductChapterData canAccessProductChapterListItem(int dataSourceId, ArrayList<ProductChapter> productChapterList, Product product);

    public static native CustomerSystemServiceRateData rate(int rate, String productSlug, String productTitle);

    public static native CustomerSystemServiceRateNpsData rateNps(int score, long id, String productType, String comment);

    /**
     * Both podcast access-type queries return a bare String rather than a result object.
     */
    public static native String podcastProductAccessType(Product product);

    public static native String podcastChapterAccessType(Product product, ProductChapter chapter);

    /**
     * registerConsumption and registerContentConsumption both take a list of Event objects but
     * return different result types.
     */
    public static native CustomerSystemServiceRegisterConsumptionData registerConsumption(ArrayList<Event> events);

    public static native CustomerSystemServiceRegisterContentConsumptionData registerContentConsumption(ArrayList<Event> events);

    public static native CustomerSystemServiceFacebookAddAssociationData facebookAddAssociation(String token);

    public static native CustomerSystemServiceLoginWithFacebookData loginWithFacebook(String accessToken, String username, boolean addAssociation);

    public static native CustomerSystemServiceFacebookRemoveAssociationData facebookRemoveAssociation();

    public static native CustomerSystemServiceGetMyLicensesData getMyLicenses(ArrayList<String> slugs, int dataSourceId, int limit, boolean skipCheck);

    public static native CustomerSystemServiceCanAccessNewsItemData canAccessNewsItem(NewsItem newsItem);

    public static native CustomerSystemServiceCanDownloadNewsItemData canDownloadNewsItem(NewsItem newsItem);

    public static native CustomerSystemServiceAppleAddAssociationData appleAddAssociation(String code, String idToken, String username);

    public static native CustomerSystemServiceLoginWithAppleData loginWithApple(String code, String idToken, String username);

    public static native CustomerSystemServiceAppleRemoveAssociationData appleRemoveAssociation();

    /**
     * All four audience registrations pass a podcast media collection id, a podcast media id and a
     * realm string; only registerNewsAudience adds a slug.
     */
    public static native CustomerSystemServiceRegisterAudienceData registerAudience(long podcastMediaCollectionId, long podcastMediaId, String realm);

    public static native CustomerSystemServiceRegisterNewsAudienceData registerNewsAudience(long podcastMediaCollectionId, String slug, long podcastMediaId, String realm);

    public static native CustomerSystemServiceRegisterNewsChannelAudienceData registerNewsChannelAudience(long podcastMediaCollectionId, long podcastMediaId, String realm);

    public static native CustomerSystemServiceRegisterRadioChannelAudienceData registerRadioChannelAudience(long podcastMediaCollectionId, long podcastMediaId, String realm);

    /**
     * The SMS login is split in two: loginWithSmsValidate takes the same phone number, country
     * code and device token as loginWithSmsStart, plus an otp.
     */
    public static native CustomerSystemServiceLoginWithSmsStartData loginWithSmsStart(String phoneNumber, String countryCode, String fcmDeviceToken);

    public static native CustomerSystemServiceLoginWithSmsValidateData loginWithSmsValidate(String phoneNumber, String countryCode, String otp, String fcmDeviceToken);

    public static native CustomerSystemServiceGetFacebookScopeData getFacebookScope();

    public static final class CppProxy extends CustomerSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Rejects a zero handle before storing or registering it, so every proxy holds a non-zero
         * native reference.
         */
        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
