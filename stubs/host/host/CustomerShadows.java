// Stand-in for the native core (test class path only): the customer's side of the core (log-in, the
// customer's data and subscription, access checks) as Robolectric shadows working on CoreStore.
package host;

import com.brisatia.domain.Customer;
import com.brisatia.domain.Event;
import com.brisatia.domain.License;
import com.brisatia.domain.Product;
import com.brisatia.domain.ProductChapter;
import com.brisatia.domain.ProductLibrary;
import com.brisatia.domain.RadioChannel;
import com.brisatia.domain.Response;
import com.brisatia.domain.SubscriptionAddon;
import com.brisatia.helper.CustomerHelper;
import com.brisatia.helper.ProductHelper;
import com.brisatia.systemservice.CustomerSystemService;
import com.brisatia.systemservice.CustomerSystemServiceCanAccessProductChapterData;
import com.brisatia.systemservice.CustomerSystemServiceCanAccessProductData;
import com.brisatia.systemservice.CustomerSystemServiceCanDownloadProductData;
import com.brisatia.systemservice.CustomerSystemServiceFacebookAddAssociationData;
import com.brisatia.systemservice.CustomerSystemServiceFacebookRemoveAssociationData;
import com.brisatia.systemservice.CustomerSystemServiceGetData;
import com.brisatia.systemservice.CustomerSystemServiceGetFacebookScopeData;
import com.brisatia.systemservice.CustomerSystemServiceGetGoogleIabObfuscatedAccountData;
import com.brisatia.systemservice.CustomerSystemServiceGetMyLicensesData;
import com.brisatia.systemservice.CustomerSystemServiceGoogleAddAssociationData;
import com.brisatia.systemservice.CustomerSystemServiceGoogleRemoveAssociationData;
import com.brisatia.systemservice.CustomerSystemServiceLoginData;
import com.brisatia.systemservice.CustomerSystemServiceLoginWithFacebookData;
import com.brisatia.systemservice.CustomerSystemServiceLoginWithGoogleData;
import com.brisatia.systemservice.CustomerSystemServiceLoginWithSmsStartData;
import com.brisatia.systemservice.CustomerSystemServiceLoginWithSmsValidateData;
import com.brisatia.systemservice.CustomerSystemServiceLogoutData;
import com.brisatia.systemservice.CustomerSystemServiceRateData;
import com.brisatia.systemservice.CustomerSystemServiceRegisterConsumptionData;
import com.brisatia.systemservice.CustomerSystemServiceSignupData;
import com.brisatia.systemservice.CustomerSystemServiceUpdateEmailData;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public final class CustomerShadows {
    private CustomerShadows() {}

    static boolean subscribed() {
        return CoreStore.customer != null && CoreStore.customer.getHasSubscription();
    }

    /**
     * Why the logged-in customer may not open the product, or "" when they may: nobody logged in, a type
     * or engine the marketplace does not offer, or paid content without a subscription.
     */
    static String denial(Product product) {
        if (CoreStore.customer == null) return "not-logged";
        if (!CoreStore.marketplace().getProductTypeAllowed().contains(ProductHelper.getContentTypeFromCatalogType(product.getCatalogType()))) {
            return "product-type-not-allowed";
        }
        if (!CoreStore.marketplace().getProductEngineAllowed().contains(product.getEngine())) return "product-engine-not-allowed";
        return product.getFreeContent() || subscribed() ? "" : "unauthorized";
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /** The stored account of the logged-in customer, or null. */
    static JSONObject loggedAccount() {
        if (CoreStore.customer == null) return null;
        for (JSONObject a : CoreStore.table("accounts")) {
            if (a.optJSONObject("customer").optLong("customerId") == CoreStore.customer.getCustomerId()) return a;
        }
        return null;
    }

    /** The stored account whose customer holds the value in field (a linked Google account or Facebook id), or null. */
    static JSONObject accountWith(String field, String value) {
        for (JSONObject a : CoreStore.table("accounts")) if (value.equals(a.optJSONObject("customer").optString(field))) return a;
        return null;
    }

    /** Logs in the account's customer as the store holds it now. */
    static Customer logIn(JSONObject account) {
        CoreStore.customer = CoreStore.record(Customer.class, account.optJSONObject("customer"));
        return CoreStore.customer;
    }

    /** Stores a new account for this marketplace. */
    static JSONObject newAccount(String nickname, String name, String email, String password) {
        long id = CoreStore.nextId();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        JSONObject customer = CoreStore.put(new JSONObject(), "customerId", id, "marketplace", CoreStore.marketplace().getMarketplaceId(),
                "nickname", nickname, "name", name, "email", email, "token", "token-" + id, "registerDate", today, "createdAt", today);
        JSONObject account = CoreStore.put(new JSONObject(), "password", password, "phone", "", "customer", customer);
        CoreStore.table("accounts").add(account);
        return account;
    }

    /** Why the server refuses this e-mail for the logged-in customer (or a new one), or null. */
    static Response emailRefusal(String email) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return CoreStore.error("invalidEmail", "Enter a valid e-mail address", 200);
        JSONObject owner = CoreStore.account(email);
        if (owner != null && owner != loggedAccount()) return CoreStore.error("emailInUse", "This e-mail is already in use", 200);
        return null;
    }

    /**
     * Logs in the account linked to the provider's user the token was issued for (field: googleId or facebookId);
     * a user linked to no account signs up with the provider's e-mail, unless an account already has that e-mail.
     */
    static Response socialLogin(String field, String token) {
        String user = SignInShadows.accountOf(token);
        if (user == null) return CoreStore.fail("accessTokenInvalid");
        JSONObject account = accountWith(field, user);
        if (account == null) {
            if (CoreStore.account(user) != null) return CoreStore.fail("usedInOtherAccount");
            account = newAccount(user.replaceAll("@.*", ""), "", user, "");
            CoreStore.put(account.optJSONObject("customer"), field, user, "hasGoogle", field.equals("googleId"));
        }
        logIn(account);
        return CoreStore.ok();
    }

    /** Links the logged-in customer to the provider's user the token was issued for, or unlinks it (token null). */
    static Response associate(String field, String token) {
        JSONObject account = loggedAccount();
        if (account == null) return CoreStore.fail("notLogged");
        String user = token == null ? "" : SignInShadows.accountOf(token);
        if (user == null) return CoreStore.fail("accessTokenInvalid");
        JSONObject other = user.isEmpty() ? null : accountWith(field, user);
        if (other != null && other != account) return CoreStore.fail("associatedToOtherUser");
        CoreStore.put(account.optJSONObject("customer"), field, user);
        if (field.equals("googleId")) CoreStore.put(account.optJSONObject("customer"), "hasGoogle", !user.isEmpty());
        return CoreStore.ok();
    }

    static String digits(String phone) {
        return phone.replaceAll("[^0-9]", "");
    }

    @Implements(CustomerHelper.class)
    public static class ShadowCustomerHelper {
        @Implementation protected static boolean isLogged() { return CoreStore.customer != null; }

        @Implementation protected static String getToken() { return CoreStore.customer == null ? "" : CoreStore.customer.getToken(); }

        /** A logged-in customer without an e-mail must give one, unless the update was skipped. */
        @Implementation protected static boolean needUpdateEmail(boolean isOtp) {
            return CoreStore.customer != null && CoreStore.customer.getEmail().isEmpty()
                    && !CoreShadows.setting("updateEmailSkip", false) && CoreStore.marketplace().getCanUpdateEmail();
        }

        @Implementation protected static void onCustomerLogin(Customer customer) { CoreStore.customer = customer; }

        @Implementation protected static void onCustomerLogout() { CoreStore.customer = null; }

        @Implementation protected static long getSubscriptionId() { return subscribed() ? CoreStore.customer.getSubscription().getId() : 0; }

        @Implementation protected static boolean hasAppSubscription() { return CoreStore.customer != null && CoreStore.customer.getHasAppSubscription(); }

        @Implementation protected static boolean isAppSubscriptionActive() { return CoreStore.customer != null && CoreStore.customer.getHasActiveAppSubscription(); }

        /** Until the customer finished it, at most once in 30 days. */
        @Implementation protected static boolean canShowRatingDialog() {
            Date openedAt = CoreShadows.setting("ratingDialogOpenedAt", null);
            return CoreStore.customer != null && !CoreShadows.setting("ratingDialogFinished", false)
                    && (openedAt == null || System.currentTimeMillis() - openedAt.getTime() >= 30 * DAY_MS);
        }

        /** Subscribers (the score is sent with their plan), once the "nps" wait the app set has passed. */
        @Implementation protected static boolean canShowNpsDialog() {
            return subscribed() && CoreShadows.setting("eventExpire-nps", 0L) <= System.currentTimeMillis();
        }

        /** A customer who may not open a paid product gets its preview. */
        @Implementation protected static boolean needUsePreview(Product product, ProductChapter productChapter) { return denial(product).equals("unauthorized"); }

        /** A logged-in customer of a marketplace with radio hears a free channel, a subscriber any channel. */
        @Implementation protected static boolean canAccessRadioChannel(RadioChannel radioChannel) {
            JSONObject row = CoreStore.find("radioChannels", "id", radioChannel.getId());
            return CoreStore.customer != null && CoreStore.marketplace().getProductTypeAllowed().contains("radio")
                    && (subscribed() || row != null && row.optBoolean("freeContent"));
        }

        @Implementation protected static boolean canAccessNewsItem() { return CoreStore.customer != null && CoreStore.marketplace().getProductTypeAllowed().contains("news"); }
    }

    @Implements(CustomerSystemService.class)
    public static class ShadowCustomerSystemService {
        /** Checks the password of a stored account, found by its e-mail or phone (accounts made by a sign-in provider have none). */
        @Implementation protected static CustomerSystemServiceLoginData login(String username, String password, String fcmDeviceToken) {
            Customer customer = password.isEmpty() ? null : CoreStore.login(username, password);
            Response response = customer != null ? CoreStore.ok() : CoreStore.fail("loginFail");
            return new CustomerSystemServiceLoginData(response, customer != null ? customer : CoreStore.customerOrEmpty());
        }

        /** Reads the logged-in customer again from the store (links and e-mail as they stand now). */
        @Implementation protected static CustomerSystemServiceGetData getData() {
            JSONObject account = loggedAccount();
            if (account == null) return new CustomerSystemServiceGetData(CoreStore.fail("notLogged"), CoreStore.customerOrEmpty(), null);
            return new CustomerSystemServiceGetData(CoreStore.ok(), logIn(account), null);
        }

        @Implementation protected static CustomerSystemServiceLogoutData logout() {
            CoreStore.customer = null;
            return new CustomerSystemServiceLogoutData(CoreStore.ok(), null);
        }

        /** Adds an account and logs it in; a missing name, a bad or taken e-mail or passwords that differ answer the server's error. */
        @Implementation protected static CustomerSystemServiceSignupData signup(String firstName, String lastName, String username, String password, String repeat, boolean subscribe) {
            Response refusal = firstName.trim().isEmpty() ? CoreStore.error("invalidName", "Enter your name", 200)
                    : password.isEmpty() || !password.equals(repeat) ? CoreStore.error("invalidPassword", "The passwords do not match", 200)
                    : emailRefusal(username.trim());
            if (refusal != null) return new CustomerSystemServiceSignupData(refusal, CoreStore.customerOrEmpty());
            JSONObject account = newAccount(firstName.trim(), (firstName.trim() + " " + lastName.trim()).trim(), username.trim(), password);
            return new CustomerSystemServiceSignupData(CoreStore.ok(), logIn(account));
        }

        @Implementation protected static CustomerSystemServiceUpdateEmailData updateEmail(String email, boolean merge, boolean migrateAccount) {
            JSONObject account = loggedAccount();
            Response refusal = account == null ? CoreStore.error("notLogged", "Log in first", 200) : emailRefusal(email.trim());
            if (refusal != null) return new CustomerSystemServiceUpdateEmailData(refusal, CoreStore.customerOrEmpty(), refusal.getError());
            CoreStore.put(account.optJSONObject("customer"), "email", email.trim());
            return new CustomerSystemServiceUpdateEmailData(CoreStore.ok(), logIn(account), null);
        }

        /** Makes a six-digit code for a stored account's phone, keeps it and sends it by SMS (printed on the host's output); an unknown phone is refused. */
        @Implementation protected static CustomerSystemServiceLoginWithSmsStartData loginWithSmsStart(String phoneNumber, String countryCode, String fcmDeviceToken) {
            String phone = digits(countryCode + phoneNumber);
            if (phone.isEmpty() || CoreStore.account(phone) == null) return new CustomerSystemServiceLoginWithSmsStartData(CoreStore.fail("userNotFound"));
            CoreStore.removeWhere("smsCodes", "phone", phone);
            String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
            CoreStore.table("smsCodes").add(CoreStore.put(new JSONObject(), "phone", phone, "code", code));
            System.out.println("== SMS to " + (countryCode + " " + phoneNumber).trim() + ": your code is " + code);
            return new CustomerSystemServiceLoginWithSmsStartData(CoreStore.ok());
        }

        /** Only the code kept for that phone logs in, once. */
        @Implementation protected static CustomerSystemServiceLoginWithSmsValidateData loginWithSmsValidate(String phoneNumber, String countryCode, String otp, String fcmDeviceToken) {
            String phone = digits(countryCode + phoneNumber);
            JSONObject code = CoreStore.find("smsCodes", "phone", phone);
            if (code == null || !code.optString("code").equals(otp.trim())) {
                return new CustomerSystemServiceLoginWithSmsValidateData(CoreStore.error("invalidCode", "The code is not valid", 200), CoreStore.customerOrEmpty());
            }
            CoreStore.removeWhere("smsCodes", "phone", phone);
            return new CustomerSystemServiceLoginWithSmsValidateData(CoreStore.ok(), logIn(CoreStore.account(phone)));
        }

        @Implementation protected static CustomerSystemServiceGetFacebookScopeData getFacebookScope() {
            return new CustomerSystemServiceGetFacebookScopeData(CoreStore.ok(), new ArrayList<>(Arrays.asList("public_profile", "email")));
        }

        @Implementation protected static CustomerSystemServiceLoginWithFacebookData loginWithFacebook(String accessToken, String username, boolean addAssociation) {
            return new CustomerSystemServiceLoginWithFacebookData(socialLogin("facebookId", accessToken), CoreStore.customerOrEmpty());
        }

        @Implementation protected static CustomerSystemServiceLoginWithGoogleData loginWithGoogle(String idToken) {
            return new CustomerSystemServiceLoginWithGoogleData(socialLogin("googleId", idToken), CoreStore.customerOrEmpty());
        }

        @Implementation protected static CustomerSystemServiceFacebookAddAssociationData facebookAddAssociation(String token) {
            return new CustomerSystemServiceFacebookAddAssociationData(associate("facebookId", token));
        }

        @Implementation protected static CustomerSystemServiceFacebookRemoveAssociationData facebookRemoveAssociation() {
            return new CustomerSystemServiceFacebookRemoveAssociationData(associate("facebookId", null));
        }

        @Implementation protected static CustomerSystemServiceGoogleAddAssociationData googleAddAssociation(String idToken) {
            return new CustomerSystemServiceGoogleAddAssociationData(associate("googleId", idToken));
        }

        @Implementation protected static CustomerSystemServiceGoogleRemoveAssociationData googleRemoveAssociation() {
            return new CustomerSystemServiceGoogleRemoveAssociationData(associate("googleId", null));
        }

        /** Keeps the logged-in customer's rating. */
        @Implementation protected static CustomerSystemServiceRateData rate(int rate, String productSlug, String productTitle) {
            if (CoreStore.customer == null) return new CustomerSystemServiceRateData(CoreStore.fail("notLogged"));
            CoreStore.table("ratings").add(CoreStore.put(new JSONObject(), "customerId", CoreStore.customer.getCustomerId(),
                    "rate", rate, "productSlug", productSlug, "productTitle", productTitle));
            return new CustomerSystemServiceRateData(CoreStore.ok());
        }

        @Implementation protected static CustomerSystemServiceCanAccessProductData canAccessProduct(Product product) {
            String reason = denial(product);
            return new CustomerSystemServiceCanAccessProductData(CoreStore.ok(), reason.isEmpty(), reason);
        }

        @Implementation protected static CustomerSystemServiceCanAccessProductChapterData canAccessProductChapter(Product product, ProductChapter chapter) {
            String reason = denial(product);
            return new CustomerSystemServiceCanAccessProductChapterData(CoreStore.ok(), reason.isEmpty(), reason);
        }

        /** Paid content is shown locked to a customer without a subscription. */
        @Implementation protected static boolean showProductLocked(Product product) { return !product.getFreeContent() && !subscribed(); }

        /** Whether the library is among the given licence libraries or the customer holds a licence for it. */
        @Implementation protected static boolean matchWithLicenses(long libraryId, ArrayList<String> licenseLibraryIds) {
            if (licenseLibraryIds.contains(String.valueOf(libraryId))) return true;
            if (CoreStore.customer == null) return false;
            for (License license : CoreStore.customer.getLicenses()) if (license.getProduct().getCatalogId() == libraryId) return true;
            return false;
        }

        /** The product is in the library of one of the customer's bundle digital licences. */
        @Implementation protected static boolean canExchangeProduct(Product product) {
            if (CoreStore.customer == null) return false;
            for (SubscriptionAddon addon : CoreStore.customer.getBundleDigitalLicenses()) {
                for (ProductLibrary library : product.getLibraries()) if (library.getId() == addon.getCatalogLibraryId()) return true;
            }
            return false;
        }

        @Implementation protected static CustomerSystemServiceCanDownloadProductData canDownloadProduct(Product product) {
            String reason = denial(product);
            return new CustomerSystemServiceCanDownloadProductData(CoreStore.ok(), reason.isEmpty(), reason);
        }

        /** The id the store's purchases of this customer carry: derived from the customer's id. */
        @Implementation protected static CustomerSystemServiceGetGoogleIabObfuscatedAccountData getGoogleIabObfuscatedAccount() {
            if (CoreStore.customer == null) return new CustomerSystemServiceGetGoogleIabObfuscatedAccountData(CoreStore.fail("authFail"), "");
            String account = UUID.nameUUIDFromBytes(("customer-" + CoreStore.customer.getCustomerId()).getBytes()).toString();
            return new CustomerSystemServiceGetGoogleIabObfuscatedAccountData(CoreStore.ok(), account);
        }

        /** A page of the customer's licences (books kept for good), from start; past the last one, "notFound". */
        @Implementation protected static CustomerSystemServiceGetMyLicensesData getMyLicenses(ArrayList<String> slugs, int start, int limit, boolean skipCheck) {
            if (CoreStore.customer == null) return new CustomerSystemServiceGetMyLicensesData(CoreStore.fail("authFail"), new ArrayList<>());
            ArrayList<License> all = CoreStore.customer.getLicenses();
            ArrayList<License> page = new ArrayList<>(all.subList(Math.min(start, all.size()), Math.min(start + limit, all.size())));
            return new CustomerSystemServiceGetMyLicensesData(page.isEmpty() && start > 0 ? CoreStore.fail("notFound") : CoreStore.ok(), page);
        }

        /** The server takes the customer's consumption events: each is marked sent. */
        @Implementation protected static CustomerSystemServiceRegisterConsumptionData registerConsumption(ArrayList<Event> events) {
            if (CoreStore.customer == null) return new CustomerSystemServiceRegisterConsumptionData(CoreStore.fail("accessTokenInvalid"));
            for (Event event : events) {
                JSONObject row = CoreStore.find("events", "id", event.getId());
                if (row != null) CoreStore.put(row, "uploaded", true);
            }
            return new CustomerSystemServiceRegisterConsumptionData(CoreStore.ok());
        }
    }
}
