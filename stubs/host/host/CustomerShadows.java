// Stand-in for the native core (test class path only): the customer's side of the core (log-in, the
// customer's data and subscription, access checks) as Robolectric shadows working on CoreStore.
package host;

import com.brisatia.domain.Customer;
import com.brisatia.domain.License;
import com.brisatia.domain.Product;
import com.brisatia.domain.ProductChapter;
import com.brisatia.domain.ProductLibrary;
import com.brisatia.domain.Response;
import com.brisatia.domain.SubscriptionAddon;
import com.brisatia.helper.CustomerHelper;
import com.brisatia.helper.ProductHelper;
import com.brisatia.systemservice.CustomerSystemService;
import com.brisatia.systemservice.CustomerSystemServiceCanAccessProductChapterData;
import com.brisatia.systemservice.CustomerSystemServiceCanAccessProductData;
import com.brisatia.systemservice.CustomerSystemServiceCanDownloadProductData;
import com.brisatia.systemservice.CustomerSystemServiceGetData;
import com.brisatia.systemservice.CustomerSystemServiceLoginData;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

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

        /** A customer who may not open a paid product gets its preview. */
        @Implementation protected static boolean needUsePreview(Product product, ProductChapter productChapter) { return denial(product).equals("unauthorized"); }
    }

    @Implements(CustomerSystemService.class)
    public static class ShadowCustomerSystemService {
        /** Checks the password of a stored account, found by its e-mail or phone. */
        @Implementation protected static CustomerSystemServiceLoginData login(String username, String password, String fcmDeviceToken) {
            Customer customer = CoreStore.login(username, password);
            Response response = customer != null ? CoreStore.ok() : CoreStore.fail("loginFail");
            return new CustomerSystemServiceLoginData(response, customer != null ? customer : CoreStore.customerOrEmpty());
        }

        @Implementation protected static CustomerSystemServiceGetData getData() {
            if (CoreStore.customer == null) return new CustomerSystemServiceGetData(CoreStore.fail("notLogged"), CoreStore.customerOrEmpty(), null);
            return new CustomerSystemServiceGetData(CoreStore.ok(), CoreStore.customer, null);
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
    }
}
