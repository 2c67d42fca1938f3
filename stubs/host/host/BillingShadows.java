// Stand-in for the store's billing service (test class path only): Play Billing 7.1.1 is in the build, but under
// the host no store answers it. A plain stand-in: a Robolectric shadow of the library's client builder hands the app
// the store's own client (the library's client cannot be instrumented), which connects at once, lists the plans the
// app asks for (details built from the SKUs it queries) and answers every purchase unpaid (the user cancelled). Only
// a test's own call makes it answer paid (`paid = true`); the purchases it made then are what the store holds, and
// what the core's stand-in checks a purchase sent to it against.
package host;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.AlternativeBillingOnlyAvailabilityListener;
import com.android.billingclient.api.AlternativeBillingOnlyInformationDialogListener;
import com.android.billingclient.api.AlternativeBillingOnlyReportingDetailsListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ExternalOfferAvailabilityListener;
import com.android.billingclient.api.ExternalOfferInformationDialogListener;
import com.android.billingclient.api.ExternalOfferReportingDetailsListener;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BillingShadows {
    private BillingShadows() {}

    /** Set by a test: the store answers the next purchases paid. */
    public static volatile boolean paid;

    /** The purchases the store made (paid ones), as their JSON. */
    static final List<JSONObject> purchases = Collections.synchronizedList(new ArrayList<>());

    /** A new store: unpaid, no purchases (after each test, from CoreStoreReset). */
    static void reset() {
        paid = false;
        purchases.clear();
    }

    /** The store's paid purchase with this token, or null: what the server checks a purchase it is sent against. */
    static JSONObject purchase(String purchaseToken) {
        synchronized (purchases) {
            for (JSONObject p : purchases) if (p.optString("purchaseToken").equals(purchaseToken)) return p;
        }
        return null;
    }

    static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    /** The library answers its listeners on the main thread. */
    static void answer(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** The SKU details the flow was launched with (the library keeps them in an unnamed field). */
    static SkuDetails skuDetails(BillingFlowParams params) {
        for (Field f : BillingFlowParams.class.getDeclaredFields()) {
            try {
                f.setAccessible(true);
                Object v = f.get(params);
                if (v instanceof List && !((List<?>) v).isEmpty() && ((List<?>) v).get(0) instanceof SkuDetails) return (SkuDetails) ((List<?>) v).get(0);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    /** Builds the store's client, which answers the purchases listener the app set. */
    @Implements(BillingClient.Builder.class)
    public static class ShadowBillingClientBuilder {
        @RealObject private BillingClient.Builder real;
        private PurchasesUpdatedListener listener;

        /**
         * Only the purchases listener is kept. The real builder's other settings, such as
         * enablePendingPurchases, have no effect on the client built here.
         */
        @Implementation protected BillingClient.Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return real;
        }

        /**
         * The real builder's build throws when no purchases listener was set or pending purchases
         * were not enabled. This one never checks, so a missing listener only fails when a
         * purchase flow answers it.
         */
        @Implementation protected BillingClient build() { return new StoreBillingClient(listener); }
    }

    /** The client the app talks to: the store's answers, on the main thread as the library gives them. */
    static final class StoreBillingClient extends BillingClient {
        private final PurchasesUpdatedListener listener;
        private volatile boolean ready;

        StoreBillingClient(PurchasesUpdatedListener listener) { this.listener = listener; }

        /**
         * The real client binds to the Play Store service and reports setup later, possibly with
         * an error. Here the client is ready at once and setup always reports OK.
         */
        @Override public void startConnection(BillingClientStateListener l) {
            ready = true;
            answer(() -> l.onBillingSetupFinished(result(BillingClient.BillingResponseCode.OK, "")));
        }

        @Override public boolean isReady() { return ready; }

        /**
         * After endConnection the real client is closed for good and reports CLOSED. Here the flag
         * is only cleared, so startConnection works again and the state reads DISCONNECTED.
         */
        @Override public void endConnection() { ready = false; }

        /** Every SKU asked for is a plan of the asked type, titled by its SKU. */
        @Override public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
            List<SkuDetails> details = new ArrayList<>();
            try {
                for (String sku : params.getSkusList()) {
                    details.add(new SkuDetails(CoreStore.put(new JSONObject(), "productId", sku, "type", params.getSkuType(), "title", sku).toString()));
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            answer(() -> l.onSkuDetailsResponse(result(BillingClient.BillingResponseCode.OK, ""), details));
        }

        /** The store's purchase screen: the user cancels, unless a test made it answer paid. */
        @Override public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            SkuDetails sku = skuDetails(params);
            // When the client is not ready, the real library answers SERVICE_DISCONNECTED. This
            // one answers DEVELOPER_ERROR, the same as for missing SKU details.
            if (!ready || sku == null) return result(BillingClient.BillingResponseCode.DEVELOPER_ERROR, "no SKU details");
            if (!paid) {
                answer(() -> listener.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED, "user cancelled"), null));
                return result(BillingClient.BillingResponseCode.OK, "");
            }
            long n = purchases.size() + 1;
            JSONObject json = CoreStore.put(new JSONObject(), "orderId", "GPA.0000-" + n, "packageName", activity.getPackageName(),
                    "productId", sku.getSku(), "purchaseTime", System.currentTimeMillis(), "purchaseState", 0,
                    "purchaseToken", "store-token-" + n + "-" + sku.getSku(), "autoRenewing", true, "acknowledged", false);
            purchases.add(json);
            try {
                Purchase purchase = new Purchase(json.toString(), "");
                answer(() -> listener.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK, ""), Collections.singletonList(purchase)));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return result(BillingClient.BillingResponseCode.OK, "");
        }

        /** The purchases the store made. */
        @Override public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
            List<Purchase> out = new ArrayList<>();
            try {
                synchronized (purchases) {
                    for (JSONObject p : purchases) out.add(new Purchase(p.toString(), ""));
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            answer(() -> l.onQueryPurchasesResponse(result(BillingClient.BillingResponseCode.OK, ""), out));
        }

        @Override public int getConnectionState() { return ready ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED; }

        // not called by the app
        @Override public BillingResult isFeatureSupported(String feature) { throw new UnsupportedOperationException(); }
        @Override public BillingResult showAlternativeBillingOnlyInformationDialog(Activity a, AlternativeBillingOnlyInformationDialogListener l) { throw new UnsupportedOperationException(); }
        @Override public BillingResult showExternalOfferInformationDialog(Activity a, ExternalOfferInformationDialogListener l) { throw new UnsupportedOperationException(); }
        @Override public BillingResult showInAppMessages(Activity a, InAppMessageParams p, InAppMessageResponseListener l) { throw new UnsupportedOperationException(); }
        /**
         * The real client sends acknowledgements and consumptions to the store and answers the
         * listener. Here both throw, so stored purchases keep acknowledged false.
         */
        @Override public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) { throw new UnsupportedOperationException(); }
        @Override public void consumeAsync(ConsumeParams p, ConsumeResponseListener l) { throw new UnsupportedOperationException(); }
        @Override public void createAlternativeBillingOnlyReportingDetailsAsync(AlternativeBillingOnlyReportingDetailsListener l) { throw new UnsupportedOperationException(); }
        @Override public void createExternalOfferReportingDetailsAsync(ExternalOfferReportingDetailsListener l) { throw new UnsupportedOperationException(); }
        @Override public void getBillingConfigAsync(GetBillingConfigParams p, BillingConfigResponseListener l) { throw new UnsupportedOperationException(); }
        @Override public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener l) { throw new UnsupportedOperationException(); }
        @Override public void isExternalOfferAvailableAsync(ExternalOfferAvailabilityListener l) { throw new UnsupportedOperationException(); }
        @Override public void queryProductDetailsAsync(QueryProductDetailsParams p, ProductDetailsResponseListener l) { throw new UnsupportedOperationException(); }
        @Override public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams p, PurchaseHistoryResponseListener l) { throw new UnsupportedOperationException(); }
        @Override public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener l) { throw new UnsupportedOperationException(); }
        @Override public void queryPurchasesAsync(String type, PurchasesResponseListener l) { throw new UnsupportedOperationException(); }
    }
}
