/*
 * Holds one customer's account profile, subscription and membership flags, counters, dates and
 * related collections, and carries them across Android Parcels. One constructor takes every value
 * directly. The Parcel constructor, reached through CREATOR, rebuilds an instance by reading the
 * fields back in exactly the order writeToParcel writes them. Nested subscription, access-package
 * and login objects are written inline by their own writeToParcel and read back by their Parcel
 * constructors, while the lists use Parcel list encoding. Getters only return stored references,
 * so no value is computed or validated here.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

/**
 * Customer domain entity.
 */
public final class Customer implements Parcelable {
    /**
     * Every field is final and is set once by one of the two constructors, but list and Date
     * fields hold references whose contents can still change.
     */
    final long mCustomerId;
    final String mMarketplace;
    final long mMarketplaceId;
    final String mNickname;
    final String mName;
    final String mEmail;
    final String mFacebookId;
    final boolean mHasSubscription;
    final String mSubscriptionCaption;
    final String mCancelInstructions;
    final String mToken;
    final CustomerSubscription mSubscription;
    final boolean mHasPlanChange;
    final boolean mHasApple;
    final boolean mHasGoogle;
    final AccessPackage mConsolidatedAccessPackage;
    final ArrayList<AccessPackage> mAccessPackages;
    final CustomerLoginAdditionalData mLoginAdditionalData;
    final String mGender;
    final int mTotalSubscriptions;
    final int mTotalBillings;
    final int mTotalPayments;
    final ArrayList<CustomerSubscriptionLtv> mLtv;
    final Date mRegisterDate;
    final ArrayList<SubscriptionAddon> mBundleDigitalLicenses;
    final boolean mHasLicenses;
    final ArrayList<License> mLicenses;
    final boolean mHasMembership;
    final boolean mHasActiveMembership;
    final boolean mHasAppSubscription;
    final boolean mHasActiveAppSubscription;
    final boolean mHasAddonCredit;
    final int mCreditsAvailable;
    final Date mCreatedAt;

    /**
     * Stores every argument as given, with no copying of lists or Dates and no null checks.
     * writeToParcel later calls methods on subscription, consolidatedAccessPackage,
     * loginAdditionalData, registerDate and createdAt, so these must be non-null for any instance
     * that will be parceled.
     */
    public Customer(final long customerId, final String marketplace, final long marketplaceId, final String nickname, final String name, final String email, final String facebookId, final boolean hasSubscription, final String subscriptionCaption, final String cancelInstructions, final String token, final CustomerSubscription subscription, final boolean hasPlanChange, final boolean hasApple, final boolean hasGoogle, final AccessPackage consolidatedAccessPackage, final ArrayList<AccessPackage> accessPackages, final CustomerLoginAdditionalData loginAdditionalData, final String gender, final int totalSubscriptions, final int totalBillings, final int totalPayments, final ArrayList<CustomerSubscriptionLtv> ltv, final Date registerDate, final ArrayList<SubscriptionAddon> bundleDigitalLicenses, final boolean hasLicenses, final ArrayList<License> licenses, final boolean hasMembership, final boolean hasActiveMembership, final boolean hasAppSubscription, final boolean hasActiveAppSubscription, final boolean hasAddonCredit, final int creditsAvailable, final Date createdAt) {
        mCustomerId = customerId;
        mMarketplace = marketplace;
        mMarketplaceId = marketplaceId;
        mNickname = nickname;
        mName = name;
        mEmail = email;
        mFacebookId = facebookId;
        mHasSubscription = hasSubscription;
        mSubscriptionCaption = subscriptionCaption;
        mCancelInstructions = cancelInstructions;
        mToken = token;
        mSubscription = subscription;
        mHasPlanChange = hasPlanChange;
        mHasApple = hasApple;
        mHasGoogle = hasGoogle;
        mConsolidatedAccessPackage = consolidatedAccessPackage;
        mAccessPackages = accessPackages;
        mLoginAdditionalData = loginAdditionalData;
        mGender = gender;
        mTotalSubscriptions = totalSubscriptions;
        mTotalBillings = totalBillings;
        mTotalPayments = totalPayments;
        mLtv = ltv;
        mRegisterDate = registerDate;
        mBundleDigitalLicenses = bundleDigitalLicenses;
        mHasLicenses = hasLicenses;
        mLicenses = licenses;
        mHasMembership = hasMembership;
        mHasActiveMembership = hasActiveMembership;
        mHasAppSubscription = hasAppSubscription;
        mHasActiveAppSubscription = hasActiveAppSubscription;
        mHasAddonCredit = hasAddonCredit;
        mCreditsAvailable = creditsAvailable;
        mCreatedAt = createdAt;
    }

    public long getCustomerId() {
        return mCustomerId;
    }

    public String getMarketplace() {
        return mMarketplace;
    }

    public long getMarketplaceId() {
        return mMarketplaceId;
    }

    public String getNickname() {
        return mNickname;
    }

    public String getName() {
        return mName;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getFacebookId() {
        return mFacebookId;
    }

    public boolean getHasSubscription() {
        return mHasSubscription;
    }

    public String getSubscriptionCaption() {
        return mSubscriptionCaption;
    }

    public String getCancelInstructions() {
        return mCancelInstructions;
    }

    public String getToken() {
        return mToken;
    }

    public CustomerSubscription getSubscription() {
        return mSubscription;
    }

    public boolean getHasPlanChange() {
        return mHasPlanChange;
    }

    public boolean getHasApple() {
        return mHasApple;
    }

    public boolean getHasGoogle() {
        return mHasGoogle;
    }

    public AccessPackage getConsolidatedAccessPackage() {
        return mConsolidatedAccessPackage;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's edits change what this Customer
     * reports and what writeToParcel later writes.
     */
    public ArrayList<AccessPackage> getAccessPackages() {
        return mAccessPackages;
    }

    public CustomerLoginAdditionalData getLoginAdditionalData() {
        return mLoginAdditionalData;
    }

    public String getGender() {
        return mGender;
    }

    public int getTotalSubscriptions() {
        return mTotalSubscriptions;
    }

    public int getTotalBillings() {
        return mTotalBillings;
    }

    public int getTotalPayments() {
        return mTotalPayments;
    }

    public ArrayList<CustomerSubscriptionLtv> getLtv() {
        return mLtv;
    }

    public Date getRegisterDate() {
        return mRegisterDate;
    }

    public ArrayList<SubscriptionAddon> getBundleDigitalLicenses() {
        return mBundleDigitalLicenses;
    }

    public boolean getHasLicenses() {
        return mHasLicenses;
    }

    public ArrayList<License> getLicenses() {
        return mLicenses;
    }

    public boolean getHasMembership() {
        return mHasMembership;
    }

    public boolean getHasActiveMembership() {
        return mHasActiveMembership;
    }

    public boolean getHasAppSubscription() {
        return mHasAppSubscription;
    }

    public boolean getHasActiveAppSubscription() {
        return mHasActiveAppSubscription;
    }

    public boolean getHasAddonCredit() {
        return mHasAddonCredit;
    }

    public int getCreditsAvailable() {
        return mCreditsAvailable;
    }

    public Date getCreatedAt() {
        return mCreatedAt;
    }

    @Override
    public String toString() {
        // Concatenates every field in declaration order. Nested objects and lists render through
        // their own toString and Dates through Date.toString, and null references print as null.
        return "Customer{mCustomerId=" + mCustomerId +",mMarketplace=" + mMarketplace +",mMarketplaceId=" + mMarketplaceId +",mNickname=" + mNickname +",mName=" + mName +",mEmail=" + mEmail +",mFacebookId=" + mFacebookId +",mHasSubscription=" + mHasSubscription +",mSubscriptionCaption=" + mSubscriptionCaption +",mCancelInstructions=" + mCancelInstructions +",mToken=" + mToken +",mSubscription=" + mSubscription +",mHasPlanChange=" + mHasPlanChange +",mHasApple=" + mHasApple +",mHasGoogle=" + mHasGoogle +",mConsolidatedAccessPackage=" + mConsolidatedAccessPackage +",mAccessPackages=" + mAccessPackages +",mLoginAdditionalData=" + mLoginAdditionalData +",mGender=" + mGender +",mTotalSubscriptions=" + mTotalSubscriptions +",mTotalBillings=" + mTotalBillings +",mTotalPayments=" + mTotalPayments +",mLtv=" + mLtv +",mRegisterDate=" + mRegisterDate +",mBundleDigitalLicenses=" + mBundleDigitalLicenses +",mHasLicenses=" + mHasLicenses +",mLicenses=" + mLicenses +",mHasMembership=" + mHasMembership +",mHasActiveMembership=" + mHasActiveMembership +",mHasAppSubscription=" + mHasAppSubscription +",mHasActiveAppSubscription=" + mHasActiveAppSubscription +",mHasAddonCredit=" + mHasAddonCredit +",mCreditsAvailable=" + mCreditsAvailable +",mCreatedAt=" + mCreatedAt +"}";
    }

    @Override
    public int describeContents() {
        // Zero reports no special content flags, such as the one for file descriptors.
        return 0;
    }
    /**
     * Android looks up this static field by name to unparcel a Customer; createFromParcel hands
     * the Parcel straight to the Parcel constructor below.
     */
    public static final Creator<Customer> CREATOR = new Creator<Customer>() {
        @Override
        public Customer createFromParcel(final Parcel source) {
            return new Customer(source);
        }

        @Override
        public Customer[] newArray(final int size) {
            // Only allocates an array of the given length filled with nulls.
            return new Customer[size];
        }
    };

    /**
     * Reads positionally, because the Parcel stores no field names: each read must match the type
     * and position of the corresponding write in writeToParcel. Swapping two readString calls
     * would silently swap those values, and reading an int where a long was written misaligns
     * every later field.
     */
    public Customer(final Parcel in) {
        mCustomerId = in.readLong();
        // readString gives back null when a null String was written, so String fields keep their
        // nulls across the round trip.
        mMarketplace = in.readString();
        mMarketplaceId = in.readLong();
        mNickname = in.readString();
        mName = in.readString();
        mEmail = in.readString();
        mFacebookId = in.readString();
        // Booleans travel as one byte, so a true flag written as 1 reads back as 1 != 0, which is
        // true. Any nonzero byte counts as true.
        mHasSubscription = in.readByte() != 0;
        mSubscriptionCaption = in.readString();
        mCancelInstructions = in.readString();
        mToken = in.readString();
        // The nested constructor receives the same Parcel at this point. It must consume exactly
        // what CustomerSubscription.writeToParcel emits at the matching position in writeToParcel,
        // or every later field is read from the wrong place.
        mSubscription = new CustomerSubscription(in);
        mHasPlanChange = in.readByte() != 0;
        mHasApple = in.readByte() != 0;
        mHasGoogle = in.readByte() != 0;
        mConsolidatedAccessPackage = new AccessPackage(in);
        // The list is created here before readList fills it, so this field is never null after
        // unparceling. readList rebuilds each element written by writeList and resolves Parcelable
        // element classes through this class's loader.
        mAccessPackages = new ArrayList<>();
        in.readList(mAccessPackages, getClass().getClassLoader());
        // Read between the access packages and the gender, matching where writeToParcel calls
        // mLoginAdditionalData.writeToParcel.
        mLoginAdditionalData = new CustomerLoginAdditionalData(in);
        mGender = in.readString();
        mTotalSubscriptions = in.readInt();
        mTotalBillings = in.readInt();
        mTotalPayments = in.readInt();
        mLtv = new ArrayList<>();
        in.readList(mLtv, getClass().getClassLoader());
        // Dates travel as epoch milliseconds. A Date whose getTime() was 1000 is written as 1000L
        // and rebuilt here as new Date(1000), the same instant.
        mRegisterDate = new Date(in.readLong());
        mBundleDigitalLicenses = new ArrayList<>();
        in.readList(mBundleDigitalLicenses, getClass().getClassLoader());
        mHasLicenses = in.readByte() != 0;
        mLicenses = new ArrayList<>();
        in.readList(mLicenses, getClass().getClassLoader());
        mHasMembership = in.readByte() != 0;
        mHasActiveMembership = in.readByte() != 0;
        mHasAppSubscription = in.readByte() != 0;
        mHasActiveAppSubscription = in.readByte() != 0;
        mHasAddonCredit = in.readByte() != 0;
        // Credits are a plain int with no range check, so zero or negative values round-trip
        // unchanged.
        mCreditsAvailable = in.readInt();
        mCreatedAt = new Date(in.readLong());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(mCustomerId);
        dest.writeString(mMarketplace);
        dest.writeLong(mMarketplaceId);
        dest.writeString(mNickname);
        dest.writeString(mName);
        dest.writeString(mEmail);
        dest.writeString(mFacebookId);
        dest.writeByte((byte) (mHasSubscription ? 1 : 0));
        dest.writeString(mSubscriptionCaption);
        dest.writeString(mCancelInstructions);
        dest.writeString(mToken);
        // Called directly rather than through writeParcelable, so no class name or null marker is
        // written. The Parcel constructor instead calls new CustomerSubscription(in) at this
        // position, and a null mSubscription throws NullPointerException here.
        mSubscription.writeToParcel(dest, flags);
        dest.writeByte((byte) (mHasPlanChange ? 1 : 0));
        dest.writeByte((byte) (mHasApple ? 1 : 0));
        dest.writeByte((byte) (mHasGoogle ? 1 : 0));
        mConsolidatedAccessPackage.writeToParcel(dest, flags);
        // writeList writes the size and then each element tagged with its type, which lets
        // readList on the other side recreate the elements.
        dest.writeList(mAccessPackages);
        mLoginAdditionalData.writeToParcel(dest, flags);
        dest.writeString(mGender);
        dest.writeInt(mTotalSubscriptions);
        dest.writeInt(mTotalBillings);
        dest.writeInt(mTotalPayments);
        dest.writeList(mLtv);
        // getTime() gives epoch milliseconds, and mRegisterDate must be non-null or this line
        // throws NullPointerException; the same holds for mCreatedAt below.
        dest.writeLong(mRegisterDate.getTime());
        dest.writeList(mBundleDigitalLicenses);
        dest.writeByte((byte) (mHasLicenses ? 1 : 0));
        dest.writeList(mLicenses);
        dest.writeByte((byte) (mHasMembership ? 1 : 0));
        dest.writeByte((byte) (mHasActiveMembership ? 1 : 0));
        dest.writeByte((byte) (mHasAppSubscription ? 1 : 0));
        dest.writeByte((byte) (mHasActiveAppSubscription ? 1 : 0));
        dest.writeByte((byte) (mHasAddonCredit ? 1 : 0));
        dest.writeInt(mCreditsAvailable);
        dest.writeLong(mCreatedAt.getTime());
    }
}
