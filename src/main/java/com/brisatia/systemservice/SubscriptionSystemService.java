/*
 * Static native calls that take in-app purchases: addGoogleIabPurchase and
 * addGoogleIabPurchaseWithRetry take one Purchase and a processed flag, while
 * recoveryGoogleIabPurchaseList takes an ArrayList of Purchase, the flag and a token. The proxy
 * accepts only a nonzero pointer.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Purchase;
import com.snapchat.djinni.NativeObjectManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/** Static native entry points of the subscription system service. */
public abstract class SubscriptionSystemService {
    public static native SubscriptionSystemServiceAddGoogleIabPurchaseData addGoogleIabPurchase(Purchase purchase, boolean processed);

    /**
     * Same arguments and result type as addGoogleIabPurchase, so a caller can switch between the
     * two without other changes.
     */
    public static native SubscriptionSystemServiceAddGoogleIabPurchaseData addGoogleIabPurchaseWithRetry(Purchase purchase, boolean processed);

    public static native SubscriptionSystemServiceRecoveryGoogleIabPurchaseListData recoveryGoogleIabPurchaseList(ArrayList<Purchase> purchases, boolean processed, String token);

    public static final class CppProxy extends SubscriptionSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
