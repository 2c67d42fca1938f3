/*
 * Gives Java static access to customer state kept by native code. It covers login state, token,
 * subscription, customer type and credit type, checks for dialogs, radio channels, previews,
 * licenses and news items, and calls that push login, logout and data changes into native code.
 * Every member is a static native, so a call with no matching native implementation fails with
 * UnsatisfiedLinkError.
 */
package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.Customer;
import com.brisatia.domain.Product;
import com.brisatia.domain.ProductChapter;
import com.brisatia.domain.RadioChannel;

public abstract class CustomerHelper {

    public static native boolean isLogged();

    public static native String getToken();

    public static native long getSubscriptionId();

    public static native String getCustomerType();

    public static native String getCreditType();

    public static native boolean needUpdateEmail(boolean isOtp);

    /**
     * The three on* calls return nothing. Callers see their effect only by calling the query
     * methods afterwards.
     */
    public static native void onCustomerLogout();

    public static native void onCustomerLogin(Customer customer);

    public static native void onCustomerDataChanged(Customer customer);

    public static native boolean hasAppSubscription();

    public static native boolean isAppSubscriptionActive();

    public static native boolean canShowSubscriptionDialog();

    public static native boolean canShowRatingDialog();

    public static native boolean canShowNpsDialog();

    /**
     * These checks take domain objects, so each call passes the objects across the native
     * boundary. needUsePreview takes both a product and a chapter.
     */
    public static native boolean canAccessRadioChannel(RadioChannel radioChannel);

    public static native boolean needUsePreview(Product product, ProductChapter productChapter);

    /**
     * The license check is keyed by a 64-bit catalogId together with a free-form licenseType
     * string.
     */
    public static native boolean hasLicenseForCatalogIdAndLicenseType(long catalogId, String licenseType);

    public static native String getAccessPackageData();

    public static native boolean canAccessNewsItem();

    public static final class CppProxy extends CustomerHelper
    {
        private final long nativeRef;
        private final java.util.concurrent.atomic.AtomicBoolean destroyed = new java.util.concurrent.atomic.AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
