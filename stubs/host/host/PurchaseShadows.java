// Stand-in for the native core (test class path only): subscriptions bought in the app's store, the device's
// record of those purchases, vouchers, digital licences and the customer's saved settings, as Robolectric
// shadows working on CoreStore. The server's side lives in the stored accounts: a subscription, a voucher or a
// licence exists only where a test's own call (a store purchase made paid, register, grant) put it there.
package host;

import com.brisatia.domain.Purchase;
import com.brisatia.domain.Response;
import com.brisatia.domain.SubscriptionAddon;
import com.brisatia.domain.Voucher;
import com.brisatia.repository.PurchaseRepository;
import com.brisatia.systemservice.CustomerSettingsSystemService;
import com.brisatia.systemservice.CustomerSettingsSystemServiceSaveDefaultReaderSettingsData;
import com.brisatia.systemservice.DigitalLicenseSystemService;
import com.brisatia.systemservice.DigitalLicenseSystemServiceGetAllData;
import com.brisatia.systemservice.DigitalLicenseSystemServiceSelectBookData;
import com.brisatia.systemservice.SubscriptionSystemService;
import com.brisatia.systemservice.SubscriptionSystemServiceAddGoogleIabPurchaseData;
import com.brisatia.systemservice.SubscriptionSystemServiceRecoveryGoogleIabPurchaseListData;
import com.brisatia.systemservice.VoucherSystemService;
import com.brisatia.systemservice.VoucherSystemServiceCheckData;
import com.brisatia.systemservice.VoucherSystemServiceUseData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

public final class PurchaseShadows {
    private PurchaseShadows() {}

    private static final long DAY = 24L * 60 * 60 * 1000;

    /** The stored account of the customer with this token (the server's customer for a call), or null. */
    static JSONObject account(String token) {
        return token == null || token.isEmpty() ? null : CustomerShadows.accountWith("token", token);
    }

    /** The rows of a JSON array field of the row (added empty when missing). */
    static JSONArray array(JSONObject row, String field) {
        if (row.optJSONArray(field) == null) CoreStore.put(row, field, new JSONArray());
        return row.optJSONArray(field);
    }

    static List<JSONObject> rows(JSONArray array) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) out.add(array.optJSONObject(i));
        return out;
    }

    /** The server changed the account's customer: the logged-in record is the new one, as the core keeps it. */
    static void changed(JSONObject account) {
        if (account == CustomerShadows.loggedAccount()) CustomerShadows.logIn(account);
    }

    /** The customer subscribes to the plan through the gateway ("google-iab", "voucher"). */
    static void subscribe(JSONObject account, JSONObject plan, String gateway) {
        JSONObject subscription = CoreStore.put(new JSONObject(), "id", CoreStore.nextId(), "planId", plan.optLong("id"),
                "planName", plan.optString("name"), "lifecycle", "active", "gatewayName", gateway, "autoRenew", true,
                "expireDate", System.currentTimeMillis() + 30 * DAY);
        JSONObject customer = account.optJSONObject("customer");
        CoreStore.put(customer, "hasSubscription", true, "subscriptionCaption", plan.optString("name"), "subscription", subscription);
        if (gateway.equals("google-iab")) CoreStore.put(customer, "hasAppSubscription", true, "hasActiveAppSubscription", true);
        changed(account);
    }

    /**
     * The server takes a store purchase for the customer with this token once it has checked it with the store:
     * a paid purchase the store made (same token and order), for a known plan, not already another customer's.
     */
    static Response addStorePurchase(Purchase purchase, String token) {
        JSONObject account = account(token);
        if (account == null) return CoreStore.fail("authFail");
        JSONObject sent;
        try {
            sent = new JSONObject(purchase.getData().get("original-json"));
        } catch (Exception e) {
            return CoreStore.fail("invalidPurchase");
        }
        JSONObject made = BillingShadows.purchase(sent.optString("purchaseToken"));
        if (made == null || !made.optString("orderId").equals(purchase.getOrderId())) return CoreStore.fail("invalidPurchase");
        JSONObject plan = CoreStore.find("plans", "billingCode", made.optString("productId"));
        if (plan == null) return CoreStore.fail("invalidPlan");
        long customerId = account.optJSONObject("customer").optLong("customerId");
        JSONObject owner = CoreStore.find("storePurchases", "purchaseToken", made.optString("purchaseToken"));
        if (owner != null && owner.optLong("customerId") != customerId) return CoreStore.fail("invalidPurchase");
        if (owner == null) {
            CoreStore.table("storePurchases").add(CoreStore.put(new JSONObject(), "purchaseToken", made.optString("purchaseToken"),
                    "orderId", made.optString("orderId"), "productId", made.optString("productId"), "customerId", customerId));
        }
        subscribe(account, plan, "google-iab");
        return CoreStore.ok();
    }

    @Implements(SubscriptionSystemService.class)
    public static class ShadowSubscriptionSystemService {
        /** Sends a purchase the device recorded (its data holds the customer's token and the store's JSON). */
        @Implementation protected static SubscriptionSystemServiceAddGoogleIabPurchaseData addGoogleIabPurchase(Purchase purchase, boolean processed) {
            Response response = addStorePurchase(purchase, purchase.getData().get("token"));
            return new SubscriptionSystemServiceAddGoogleIabPurchaseData(response, response.getHttpResponse().getCode());
        }

        @Implementation protected static SubscriptionSystemServiceAddGoogleIabPurchaseData addGoogleIabPurchaseWithRetry(Purchase purchase, boolean processed) {
            return addGoogleIabPurchase(purchase, processed);
        }

        /** Restores the store's purchases for the customer with this token; the first refused one refuses the list. */
        @Implementation protected static SubscriptionSystemServiceRecoveryGoogleIabPurchaseListData recoveryGoogleIabPurchaseList(ArrayList<Purchase> purchases, boolean processed, String token) {
            for (Purchase purchase : purchases) {
                Response response = addStorePurchase(purchase, token);
                if (!response.getSuccess()) return new SubscriptionSystemServiceRecoveryGoogleIabPurchaseListData(response);
            }
            return new SubscriptionSystemServiceRecoveryGoogleIabPurchaseListData(CoreStore.ok());
        }
    }

    /** The device's record of store purchases ("purchases" rows) until they are sent. */
    @Implements(PurchaseRepository.class)
    public static class ShadowPurchaseRepository {
        @Implementation protected static long insert(Purchase purchase) {
            long id = CoreStore.nextId();
            CoreStore.table("purchases").add(CoreStore.put(CoreStore.json(purchase), "id", id));
            return id;
        }

        /** The recorded purchase of the order, or an empty record (id 0) when there is none. */
        @Implementation protected static Purchase findByOrderId(String orderId) {
            JSONObject row = CoreStore.find("purchases", "orderId", orderId);
            return CoreStore.record(Purchase.class, row == null ? new JSONObject() : row);
        }

        @Implementation protected static ArrayList<Purchase> findAllNotUploaded() { return CoreStore.records(Purchase.class, CoreStore.where("purchases", "uploaded", false)); }

        @Implementation protected static void setUploadedById(long id, boolean uploaded) {
            for (JSONObject row : CoreStore.where("purchases", "id", id)) CoreStore.put(row, "uploaded", uploaded, "updatedAt", System.currentTimeMillis());
        }

        @Implementation protected static void truncate() { CoreStore.table("purchases").clear(); }
    }

    @Implements(VoucherSystemService.class)
    public static class ShadowVoucherSystemService {
        /** A test's own call: the server will take this code once, for the plan. */
        public static void register(String code, long subscriptionPlanId) {
            CoreStore.table("vouchers").add(CoreStore.put(new JSONObject(), "code", code, "subscriptionPlanId", subscriptionPlanId, "usedBy", 0));
        }

        /** Why the server refuses the code, or null: nobody logged in, no code, a code it doesn't know, or one already used. */
        static Response refusal(String code, JSONObject voucher) {
            if (CoreStore.customer == null) return CoreStore.fail("authFail");
            if (code.trim().isEmpty()) return CoreStore.error("voucherRequired", "Enter the voucher code", 200);
            if (voucher == null) return CoreStore.error("voucherInvalid", "The voucher " + code.trim() + " does not exist", 200);
            if (voucher.optLong("usedBy") != 0) return CoreStore.error("voucherUsed", "The voucher " + code.trim() + " has already been used", 200);
            return null;
        }

        @Implementation protected static VoucherSystemServiceCheckData check(String code) {
            JSONObject voucher = CoreStore.find("vouchers", "code", code.trim());
            Response refusal = refusal(code, voucher);
            return new VoucherSystemServiceCheckData(refusal != null ? refusal : CoreStore.ok(), new Voucher(refusal != null ? 0 : voucher.optLong("subscriptionPlanId")));
        }

        /** Redeems the code for the customer: they subscribe to the code's plan. */
        @Implementation protected static VoucherSystemServiceUseData use(String code, long subscriptionPlanId, long customerId) {
            JSONObject voucher = CoreStore.find("vouchers", "code", code.trim());
            Response refusal = refusal(code, voucher);
            JSONObject plan = CoreStore.find("plans", "id", subscriptionPlanId);
            if (refusal == null && (plan == null || voucher.optLong("subscriptionPlanId") != subscriptionPlanId)) refusal = CoreStore.fail("invalidPlan");
            if (refusal == null && CoreStore.customer.getCustomerId() != customerId) refusal = CoreStore.fail("authFail");
            if (refusal != null) return new VoucherSystemServiceUseData(refusal, new Voucher(0));
            CoreStore.put(voucher, "usedBy", customerId);
            subscribe(CustomerShadows.loggedAccount(), plan, "voucher");
            return new VoucherSystemServiceUseData(CoreStore.ok(), new Voucher(subscriptionPlanId));
        }
    }

    /** The customer's digital licences: bundle licences (the customer's "bundleDigitalLicenses"), each for a book of a library. */
    @Implements(DigitalLicenseSystemService.class)
    public static class ShadowDigitalLicenseSystemService {
        /** A test's own call: grants the customer a licence, now for the product, exchangeable within the library; answers its id. */
        public static long grant(long customerId, long catalogId, long catalogLibraryId) {
            JSONObject account = CustomerShadows.accountWith("customerId", String.valueOf(customerId));
            JSONObject customer = account.optJSONObject("customer");
            JSONObject subscription = customer.optJSONObject("subscription");
            long addonId = CoreStore.nextId();
            array(customer, "bundleDigitalLicenses").put(CoreStore.put(new JSONObject(), "addonId", addonId,
                    "subscriptionId", subscription == null ? 0 : subscription.optLong("id"), "requestId", CoreStore.nextId(),
                    "catalogLibraryId", catalogLibraryId, "status", "available", "deliveryScheduledTo", System.currentTimeMillis() + 7 * DAY,
                    "product", catalogId));
            CoreStore.put(customer, "hasLicenses", true);
            changed(account);
            return addonId;
        }

        @Implementation protected static DigitalLicenseSystemServiceGetAllData getAll(String token) {
            JSONObject account = account(token);
            if (account == null) return new DigitalLicenseSystemServiceGetAllData(CoreStore.fail("authFail"), new ArrayList<>());
            List<JSONObject> addons = rows(array(account.optJSONObject("customer"), "bundleDigitalLicenses"));
            return new DigitalLicenseSystemServiceGetAllData(CoreStore.ok(), CoreStore.records(SubscriptionAddon.class, addons));
        }

        /** The licence's book becomes the chosen one, which must be in the licence's library. */
        @Implementation protected static DigitalLicenseSystemServiceSelectBookData selectBook(long catalogId, long addonId, long subscriptionId, long requestId, String token) {
            JSONObject account = account(token);
            if (account == null) return new DigitalLicenseSystemServiceSelectBookData(CoreStore.fail("authFail"));
            JSONObject licence = null;
            for (JSONObject addon : rows(array(account.optJSONObject("customer"), "bundleDigitalLicenses"))) {
                if (addon.optLong("addonId") == addonId && addon.optLong("subscriptionId") == subscriptionId && addon.optLong("requestId") == requestId) licence = addon;
            }
            JSONObject book = CoreStore.productRow(catalogId);
            if (licence == null || book == null) return new DigitalLicenseSystemServiceSelectBookData(CoreStore.fail("notFound"));
            boolean inLibrary = false;
            for (JSONObject library : rows(array(book, "libraries"))) inLibrary |= library.optLong("id") == licence.optLong("catalogLibraryId");
            if (!inLibrary) return new DigitalLicenseSystemServiceSelectBookData(CoreStore.error("notInLibrary", "This book is not in the licence's library", 200));
            CoreStore.put(licence, "product", book.optLong("catalogId"), "status", "selected");
            changed(account);
            return new DigitalLicenseSystemServiceSelectBookData(CoreStore.ok());
        }
    }

    @Implements(CustomerSettingsSystemService.class)
    public static class ShadowCustomerSettingsSystemService {
        /** The reader settings chosen on the device become the customer's default on the server. */
        @Implementation protected static CustomerSettingsSystemServiceSaveDefaultReaderSettingsData saveDefaultReaderSettings() {
            JSONObject account = CustomerShadows.loggedAccount();
            if (account != null) CoreStore.put(account, "defaultReaderSettings", CoreShadows.setting("readerSettings", ""));
            return new CustomerSettingsSystemServiceSaveDefaultReaderSettingsData(account == null ? CoreStore.fail("authFail") : CoreStore.ok());
        }
    }
}
