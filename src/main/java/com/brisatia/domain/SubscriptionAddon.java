package com.brisatia.domain;

public final class SubscriptionAddon {
    final long mAddonId;
    final long mCatalogLibraryId;
    final String mDeliveryScheduledTo;
    final Product mProduct;
    final long mRequestId;
    final Response mResponse;
    final String mStatus;
    final long mSubscriptionId;

    public SubscriptionAddon(long addonIdArg,
                             long catalogLibraryIdArg,
                             String deliveryScheduledToArg,
                             Product productArg,
                             long requestIdArg,
                             Response responseArg,
                             String statusArg,
                             long subscriptionIdArg) {
        mAddonId = addonIdArg;
        mCatalogLibraryId = catalogLibraryIdArg;
        mDeliveryScheduledTo = deliveryScheduledToArg;
        mProduct = productArg;
        mRequestId = requestIdArg;
        mResponse = responseArg;
        mStatus = statusArg;
        mSubscriptionId = subscriptionIdArg;
    }

    public long getAddonId() {
        return mAddonId;
    }

    public long getCatalogLibraryId() {
        return mCatalogLibraryId;
    }

    public String getDeliveryScheduledTo() {
        return mDeliveryScheduledTo;
    }

    public Product getProduct() {
        return mProduct;
    }

    public long getRequestId() {
        return mRequestId;
    }

    public Response getResponse() {
        return mResponse;
    }

    public String getStatus() {
        return mStatus;
    }

    public long getSubscriptionId() {
        return mSubscriptionId;
    }

    @Override
    public String toString() {
        return "SubscriptionAddon{" +
                "mAddonId=" + mAddonId +
                ",mCatalogLibraryId=" + mCatalogLibraryId +
                ",mDeliveryScheduledTo=" + mDeliveryScheduledTo +
                ",mProduct=" + mProduct +
                ",mRequestId=" + mRequestId +
                ",mResponse=" + mResponse +
                ",mStatus=" + mStatus +
                ",mSubscriptionId=" + mSubscriptionId +
        "}";
    }
}
