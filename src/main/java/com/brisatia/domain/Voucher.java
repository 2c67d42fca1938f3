/*
 * Immutable holder for a single subscription plan id. It has no parcel support, and toString
 * prints only that id.
 */
package com.brisatia.domain;

public final class Voucher {
    final long mSubscriptionPlanId;

    public Voucher(long subscriptionPlanIdArg) {
        mSubscriptionPlanId = subscriptionPlanIdArg;
    }

    public long getSubscriptionPlanId() {
        return mSubscriptionPlanId;
    }

    @Override
    public String toString() {
        return "Voucher{" +
                "mSubscriptionPlanId=" + mSubscriptionPlanId +
                "}";
    }
}
