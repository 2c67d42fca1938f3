package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public final class CustomerSubscription implements Parcelable {
    final long mId;
    final long mPlanId;
    final String mPlanName;
    final String mCustomerCluster;
    final String mLifecycle;
    final String mGatewayName;
    final int mRecurrence;
    final String mRecurrenceType;
    final String mPlanPaymentMethod;
    final float mPrice;
    final String mPlanCurrency;
    final boolean mAutoRenew;
    final String mCreditCardExpireDate;
    final Date mExpireDate;

    public CustomerSubscription(long idArg,
                                long planIdArg,
                                String planNameArg,
                                String customerClusterArg,
                                String lifecycleArg,
                                String gatewayNameArg,
                                int recurrenceArg,
                                String recurrenceTypeArg,
                                String planPaymentMethodArg,
                                float priceArg,
                                String planCurrencyArg,
                                boolean autoRenewArg,
                                String creditCardExpireDateArg,
                                Date expireDateArg) {
        mId = idArg;
        mPlanId = planIdArg;
        mPlanName = planNameArg;
        mCustomerCluster = customerClusterArg;
        mLifecycle = lifecycleArg;
        mGatewayName = gatewayNameArg;
        mRecurrence = recurrenceArg;
        mRecurrenceType = recurrenceTypeArg;
        mPlanPaymentMethod = planPaymentMethodArg;
        mPrice = priceArg;
        mPlanCurrency = planCurrencyArg;
        mAutoRenew = autoRenewArg;
        mCreditCardExpireDate = creditCardExpireDateArg;
        mExpireDate = expireDateArg;
    }

    public long getId() {
        return mId;
    }

    public long getPlanId() {
        return mPlanId;
    }

    public String getPlanName() {
        return mPlanName;
    }

    public String getCustomerCluster() {
        return mCustomerCluster;
    }

    public String getLifecycle() {
        return mLifecycle;
    }

    public String getGatewayName() {
        return mGatewayName;
    }

    public int getRecurrence() {
        return mRecurrence;
    }

    public String getRecurrenceType() {
        return mRecurrenceType;
    }

    public String getPlanPaymentMethod() {
        return mPlanPaymentMethod;
    }

    public float getPrice() {
        return mPrice;
    }

    public String getPlanCurrency() {
        return mPlanCurrency;
    }

    public boolean getAutoRenew() {
        return mAutoRenew;
    }

    public String getCreditCardExpireDate() {
        return mCreditCardExpireDate;
    }

    public Date getExpireDate() {
        return mExpireDate;
    }

    @Override
    public String toString() {
        return "CustomerSubscription{" +
                "mId=" + mId +
                ",mPlanId=" + mPlanId +
                ",mPlanName=" + mPlanName +
                ",mCustomerCluster=" + mCustomerCluster +
                ",mLifecycle=" + mLifecycle +
                ",mGatewayName=" + mGatewayName +
                ",mRecurrence=" + mRecurrence +
                ",mRecurrenceType=" + mRecurrenceType +
                ",mPlanPaymentMethod=" + mPlanPaymentMethod +
                ",mPrice=" + mPrice +
                ",mPlanCurrency=" + mPlanCurrency +
                ",mAutoRenew=" + mAutoRenew +
                ",mCreditCardExpireDate=" + mCreditCardExpireDate +
                ",mExpireDate=" + mExpireDate +
        "}";
    }

    public CustomerSubscription(Parcel in) {
        mId = in.readLong();
        mPlanId = in.readLong();
        mPlanName = in.readString();
        mCustomerCluster = in.readString();
        mLifecycle = in.readString();
        mGatewayName = in.readString();
        mRecurrence = in.readInt();
        mRecurrenceType = in.readString();
        mPlanPaymentMethod = in.readString();
        mPrice = in.readFloat();
        mPlanCurrency = in.readString();
        mAutoRenew = in.readByte() != 0;
        mCreditCardExpireDate = in.readString();
        mExpireDate = new Date(in.readLong());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeLong(mPlanId);
        dest.writeString(mPlanName);
        dest.writeString(mCustomerCluster);
        dest.writeString(mLifecycle);
        dest.writeString(mGatewayName);
        dest.writeInt(mRecurrence);
        dest.writeString(mRecurrenceType);
        dest.writeString(mPlanPaymentMethod);
        dest.writeFloat(mPrice);
        dest.writeString(mPlanCurrency);
        dest.writeByte((byte) (mAutoRenew ? 1 : 0));
        dest.writeString(mCreditCardExpireDate);
        dest.writeLong(mExpireDate.getTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CustomerSubscription> CREATOR = new Parcelable.Creator<CustomerSubscription>() {
        @Override
        public CustomerSubscription createFromParcel(Parcel in) {
            return new CustomerSubscription(in);
        }

        @Override
        public CustomerSubscription[] newArray(int size) {
            return new CustomerSubscription[size];
        }
    };
}
