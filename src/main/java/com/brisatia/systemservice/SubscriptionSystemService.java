package com.brisatia.systemservice;

import com.brisatia.domain.Purchase;
import com.brisatia.repository.PurchaseRepository;
import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SubscriptionSystemService {
    public static native SubscriptionSystemServiceAddGoogleIabPurchaseData addGoogleIabPurchase(String localPurchase, boolean arg1);

    public static native SubscriptionSystemServiceAddGoogleIabPurchaseWithRetryData addGoogleIabPurchaseWithRetry(PurchaseRepository purchaseRepository, boolean arg1);

    public static native void recoveryGoogleIabPurchaseList(String Purchase, boolean arg1, String token);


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
