/*
 * Holds one marketplace's configuration as an Android Parcelable value object: identifiers,
 * language and region lists, paired production and development base URLs, string allow-lists, and
 * a long run of boolean capability flags. Instances come from the all-arguments constructor, or
 * from the Parcel constructor that CREATOR calls when the platform rebuilds an object from a
 * Parcel. writeToParcel is the reverse path. The Parcel constructor and writeToParcel share a
 * format defined only by position, so their field orders must stay identical. Every field is final
 * and set once, but the list fields keep the references they were given, and the getters hand
 * those same lists out.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Declared final, so the instance CREATOR builds through the Parcel constructor is always exactly
 * this class and never a subclass with extra state the parcel format does not carry.
 */
public final class Marketplace implements Parcelable {

    /**
     * Fields are package-private and final, so code in com.brisatia.domain can read them directly,
     * but nothing can reassign them after construction. Any of the String fields may be null,
     * because neither constructor checks its input.
     */
    final String mMarketplaceId;
    final String mTitle;
    /**
     * Travels through a Parcel as a single byte, separate from the long run of flag bytes written
     * later.
     */
    final boolean mHidden;
    /**
     * These two lists and the other ArrayList fields are final references only; the lists
     * themselves stay mutable, and anyone holding the same reference can change their contents.
     */
    final ArrayList<String> mLanguages;
    final ArrayList<String> mRegions;

    /**
     * The six production URLs match the six development URLs below one-to-one by suffix, so each
     * getProductionX has a getDevelopmentX twin. Which set is used is decided outside this class.
     */
    final String mProductionBaseUrl;
    final String mProductionMediaBaseUrl;
    final String mProductionBaseApiUrl;
    final String mProductionNewsMediaBaseUrl;
    final String mProductionDimoBaseUrl;
    final String mProductionDimoMediaBaseUrl;

    /**
     * Same layout as the production group. In the parcel these follow the production group
     * directly, in this same order.
     */
    final String mDevelopmentBaseUrl;
    final String mDevelopmentMediaBaseUrl;
    final String mDevelopmentBaseApiUrl;
    final String mDevelopmentNewsMediaBaseUrl;
    final String mDevelopmentDimoBaseUrl;
    final String mDevelopmentDimoMediaBaseUrl;

    final String mFaqUrl;
    final String mImageResource;
    final String mImageResourceByLanguage;

    /**
     * Five String allow-lists, parceled one after another with writeList. A caller that receives
     * an empty list and one that receives null must handle the two cases differently, since
     * neither constructor replaces null.
     */
    final ArrayList<String> mProductTypeAllowed;
    final ArrayList<String> mBannerTypeAllowed;
    final ArrayList<String> mProductEngineAllowed;
    final ArrayList<String> mFeaturedDataTypeAllowed;
    final ArrayList<String> mFeaturedDataAppTemplateAllowed;
    /**
     * The first of 29 consecutive booleans, ending at mHasAiChat, that are parceled back to back
     * as one byte each.
     */
    final boolean mUseGroupedSearch;

    /**
     * Login, signup, subscription and mode flags, in the order they appear in the constructor
     * signature and in the parcel.
     */
    final boolean mHasFacebookLogin;
    final boolean mHasGoogleLogin;
    final boolean mHasAppleLogin;
    final boolean mHasSignup;
    final boolean mHasMobileLogin;
    final boolean mHasExploreMode;
    final boolean mHasVoucherSubscription;
    final boolean mHasGoogleSubscription;
    final boolean mHasAppleSubscription;
    final boolean mHasKidsMode;

    /**
     * Content-availability flags. Their parcel order continues directly from mHasKidsMode.
     */
    final boolean mHasBookContent;
    final boolean mHasAudiobookContent;
    final boolean mHasEbookContent;
    final boolean mHasNewsstandContent;
    final boolean mHasPodcastContent;
    final boolean mHasUplayContent;
    final boolean mHasNewsContent;
    final boolean mHasRadioContent;
    final boolean mHasAbridgmentContent;

    /**
     * Featured-section flags. mHasAiChat, declared right after them, is the last byte of the
     * 29-flag run.
     */
    final boolean mHasFeaturedGeneral;
    final boolean mHasFeaturedHome;
    final boolean mHasFeaturedAudiobook;
    final boolean mHasFeaturedEbook;
    final boolean mHasFeaturedNewsstand;
    final boolean mHasFeaturedPodcast;
    final boolean mHasFeaturedUplay;
    final boolean mHasFeaturedAbridgment;
    final boolean mHasAiChat;

    /**
     * Parceled as a string between the flag run and the Long list.
     */
    final String mDeeplinkScheme;

    /**
     * Holds Long values rather than Strings. writeList stores each element with its own type tag,
     * so the elements come back as Long after unparceling.
     */
    final ArrayList<Long> mRemoteMarketplaceList;
    /**
     * The last field written and read, so new fields added after it must be added at the end of
     * both writeToParcel and the Parcel constructor.
     */
    final boolean mCanUpdateEmail;

    /**
     * Assigns every argument to the field of the same name, with no validation, defaulting or
     * copying. The list arguments become the object's own lists, so a caller that later adds to
     * the languages list it passed also changes this marketplace. Dozens of adjacent boolean
     * parameters share one type, so swapping two arguments still compiles and silently exchanges
     * those flags.
     */
    public Marketplace(
            String marketplaceId,
            String title,
            boolean hidden,
            ArrayList<String> languages,
            ArrayList<String> regions,
            String productionBaseUrl,
            String productionMediaBaseUrl,
            String productionBaseApiUrl,
            String productionNewsMediaBaseUrl,
            String productionDimoBaseUrl,
            String productionDimoMediaBaseUrl,
            String developmentBaseUrl,
            String developmentMediaBaseUrl,
            String developmentBaseApiUrl,
            String developmentNewsMediaBaseUrl,
            String developmentDimoBaseUrl,
            String developmentDimoMediaBaseUrl,
            String faqUrl,
            String imageResource,
            String imageResourceByLanguage,
            ArrayList<String> productTypeAllowed,
            ArrayList<String> bannerTypeAllowed,
            ArrayList<String> productEngineAllowed,
            ArrayList<String> featuredDataTypeAllowed,
            ArrayList<String> featuredDataAppTemplateAllowed,
            boolean useGroupedSearch,
            boolean hasFacebookLogin,
            boolean hasGoogleLogin,
            boolean hasAppleLogin,
            boolean hasSignup,
            boolean hasMobileLogin,
            boolean hasExploreMode,
            boolean hasVoucherSubscription,
            boolean hasGoogleSubscription,
            boolean hasAppleSubscription,
            boolean hasKidsMode,
            boolean hasBookContent,
            boolean hasAudiobookContent,
            boolean hasEbookContent,
            boolean hasNewsstandContent,
            boolean hasPodcastContent,
            boolean hasUplayContent,
            boolean hasNewsContent,
            boolean hasRadioContent,
            boolean hasAbridgmentContent,
            boolean hasFeaturedGeneral,
            boolean hasFeaturedHome,
            boolean hasFeaturedAudiobook,
            boolean hasFeaturedEbook,
            boolean hasFeaturedNewsstand,
            boolean hasFeaturedPodcast,
            boolean hasFeaturedUplay,
            boolean hasFeaturedAbridgment,
            boolean hasAiChat,
            String deeplinkScheme,
            ArrayList<Long> remoteMarketplaceList,
            boolean canUpdateEmail) {
        mMarketplaceId = marketplaceId;
        mTitle = title;
        mHidden = hidden;
        // The caller's ArrayList is stored as is, not copied; the same holds for every list
        // assignment below.
        mLanguages = languages;
        mRegions = regions;
        mProductionBaseUrl = productionBaseUrl;
        mProductionMediaBaseUrl = productionMediaBaseUrl;
        mProductionBaseApiUrl = productionBaseApiUrl;
        mProductionNewsMediaBaseUrl = productionNewsMediaBaseUrl;
        mProductionDimoBaseUrl = productionDimoBaseUrl;
        mProductionDimoMediaBaseUrl = productionDimoMediaBaseUrl;
        mDevelopmentBaseUrl = developmentBaseUrl;
        mDevelopmentMediaBaseUrl = developmentMediaBaseUrl;
        mDevelopmentBaseApiUrl = developmentBaseApiUrl;
        mDevelopmentNewsMediaBaseUrl = developmentNewsMediaBaseUrl;
        mDevelopmentDimoBaseUrl = developmentDimoBaseUrl;
        mDevelopmentDimoMediaBaseUrl = developmentDimoMediaBaseUrl;
        mFaqUrl = faqUrl;
        mImageResource = imageResource;
        mImageResourceByLanguage = imageResourceByLanguage;
        mProductTypeAllowed = productTypeAllowed;
        mBannerTypeAllowed = bannerTypeAllowed;
        mProductEngineAllowed = productEngineAllowed;
        mFeaturedDataTypeAllowed = featuredDataTypeAllowed;
        mFeaturedDataAppTemplateAllowed = featuredDataAppTemplateAllowed;
        mUseGroupedSearch = useGroupedSearch;
        mHasFacebookLogin = hasFacebookLogin;
        mHasGoogleLogin = hasGoogleLogin;
        mHasAppleLogin = hasAppleLogin;
        mHasSignup = hasSignup;
        mHasMobileLogin = hasMobileLogin;
        mHasExploreMode = hasExploreMode;
        mHasVoucherSubscription = hasVoucherSubscription;
        mHasGoogleSubscription = hasGoogleSubscription;
        mHasAppleSubscription = hasAppleSubscription;
        mHasKidsMode = hasKidsMode;
        mHasBookContent = hasBookContent;
        mHasAudiobookContent = hasAudiobookContent;
        mHasEbookContent = hasEbookContent;
        mHasNewsstandContent = hasNewsstandContent;
        mHasPodcastContent = hasPodcastContent;
        mHasUplayContent = hasUplayContent;
        mHasNewsContent = hasNewsContent;
        mHasRadioContent = hasRadioContent;
        mHasAbridgmentContent = hasAbridgmentContent;
        mHasFeaturedGeneral = hasFeaturedGeneral;
        mHasFeaturedHome = hasFeaturedHome;
        mHasFeaturedAudiobook = hasFeaturedAudiobook;
        mHasFeaturedEbook = hasFeaturedEbook;
        mHasFeaturedNewsstand = hasFeaturedNewsstand;
        mHasFeaturedPodcast = hasFeaturedPodcast;
        mHasFeaturedUplay = hasFeaturedUplay;
        mHasFeaturedAbridgment = hasFeaturedAbridgment;
        mHasAiChat = hasAiChat;
        mDeeplinkScheme = deeplinkScheme;
        mRemoteMarketplaceList = remoteMarketplaceList;
        mCanUpdateEmail = canUpdateEmail;
    }

    /**
     * May return null if the constructor received null or the parcel held a null string here.
     */
    public String getMarketplaceId() {
        return mMarketplaceId;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean getHidden() {
        return mHidden;
    }

    /**
     * Returns the stored list itself, not a copy. Changes made by the caller are visible to every
     * other holder of this Marketplace, including any later writeToParcel.
     */
    public ArrayList<String> getLanguages() {
        return mLanguages;
    }

    public ArrayList<String> getRegions() {
        return mRegions;
    }

    /**
     * The production URL getters return the stored strings unchanged; no base URL is joined or
     * normalized here.
     */
    public String getProductionBaseUrl() {
        return mProductionBaseUrl;
    }

    public String getProductionMediaBaseUrl() {
        return mProductionMediaBaseUrl;
    }

    public String getProductionBaseApiUrl() {
        return mProductionBaseApiUrl;
    }

    public String getProductionNewsMediaBaseUrl() {
        return mProductionNewsMediaBaseUrl;
    }

    public String getProductionDimoBaseUrl() {
        return mProductionDimoBaseUrl;
    }

    public String getProductionDimoMediaBaseUrl() {
        return mProductionDimoMediaBaseUrl;
    }

    /**
     * Twin of getProductionBaseUrl for the development set.
     */
    public String getDevelopmentBaseUrl() {
        return mDevelopmentBaseUrl;
    }

    public String getDevelopmentMediaBaseUrl() {
        return mDevelopmentMediaBaseUrl;
    }

    public String getDevelopmentBaseApiUrl() {
        return mDevelopmentBaseApiUrl;
    }

    public String getDevelopmentNewsMediaBaseUrl() {
        return mDevelopmentNewsMediaBaseUrl;
    }

    public String getDevelopmentDimoBaseUrl() {
        return mDevelopmentDimoBaseUrl;
    }

    public String getDevelopmentDimoMediaBaseUrl() {
        return mDevelopmentDimoMediaBaseUrl;
    }

    public String getFaqUrl() {
        return mFaqUrl;
    }

    public String getImageResource() {
        return mImageResource;
    }

    public String getImageResourceByLanguage() {
        return mImageResourceByLanguage;
    }

    /**
     * Like the other list getters, returns the live list, which may be null when built through the
     * first constructor.
     */
    public ArrayList<String> getProductTypeAllowed() {
        return mProductTypeAllowed;
    }

    public ArrayList<String> getBannerTypeAllowed() {
        return mBannerTypeAllowed;
    }

    public ArrayList<String> getProductEngineAllowed() {
        return mProductEngineAllowed;
    }

    public ArrayList<String> getFeaturedDataTypeAllowed() {
        return mFeaturedDataTypeAllowed;
    }

    public ArrayList<String> getFeaturedDataAppTemplateAllowed() {
        return mFeaturedDataAppTemplateAllowed;
    }

    /**
     * A plain read of the constructor-time flag; no flag in this class is derived from another.
     */
    public boolean getUseGroupedSearch() {
        return mUseGroupedSearch;
    }

    public boolean getHasFacebookLogin() {
        return mHasFacebookLogin;
    }

    public boolean getHasGoogleLogin() {
        return mHasGoogleLogin;
    }

    public boolean getHasAppleLogin() {
        return mHasAppleLogin;
    }

    public boolean getHasSignup() {
        return mHasSignup;
    }

    public boolean getHasMobileLogin() {
        return mHasMobileLogin;
    }

    public boolean getHasExploreMode() {
        return mHasExploreMode;
    }

    public boolean getHasVoucherSubscription() {
        return mHasVoucherSubscription;
    }

    public boolean getHasGoogleSubscription() {
        return mHasGoogleSubscription;
    }

    public boolean getHasAppleSubscription() {
        return mHasAppleSubscription;
    }

    public boolean getHasKidsMode() {
        return mHasKidsMode;
    }

    public boolean getHasBookContent() {
        return mHasBookContent;
    }

    public boolean getHasAudiobookContent() {
        return mHasAudiobookContent;
    }

    public boolean getHasEbookContent() {
        return mHasEbookContent;
    }

    public boolean getHasNewsstandContent() {
        return mHasNewsstandContent;
    }

    public boolean getHasPodcastContent() {
        return mHasPodcastContent;
    }

    public boolean getHasUplayContent() {
        return mHasUplayContent;
    }

    public boolean getHasNewsContent() {
        return mHasNewsContent;
    }

    public boolean getHasRadioContent() {
        return mHasRadioContent;
    }

    public boolean getHasAbridgmentContent() {
        return mHasAbridgmentContent;
    }

    public boolean getHasFeaturedGeneral() {
        return mHasFeaturedGeneral;
    }

    public boolean getHasFeaturedHome() {
        return mHasFeaturedHome;
    }

    public boolean getHasFeaturedAudiobook() {
        return mHasFeaturedAudiobook;
    }

    public boolean getHasFeaturedEbook() {
        return mHasFeaturedEbook;
    }

    public boolean getHasFeaturedNewsstand() {
        return mHasFeaturedNewsstand;
    }

    public boolean getHasFeaturedPodcast() {
        return mHasFeaturedPodcast;
    }

    public boolean getHasFeaturedUplay() {
        return mHasFeaturedUplay;
    }

    public boolean getHasFeaturedAbridgment() {
        return mHasFeaturedAbridgment;
    }

    public boolean getHasAiChat() {
        return mHasAiChat;
    }

    public String getDeeplinkScheme() {
        return mDeeplinkScheme;
    }

    /**
     * Elements are Long objects, so unboxing a null element would throw at the caller.
     */
    public ArrayList<Long> getRemoteMarketplaceList() {
        return mRemoteMarketplaceList;
    }

    /**
     * Read from the final byte of the parcel when the object was unparceled.
     */
    public boolean getCanUpdateEmail() {
        return mCanUpdateEmail;
    }

    /**
     * Concatenates every field in declaration order into one line. Null strings print as "null",
     * lists print through ArrayList.toString as bracketed, comma-separated elements, and booleans
     * print as true or false. For example, id "m1", title null and languages [en, de] start the
     * output as Marketplace{mMarketplaceId=m1,mTitle=null,mHidden=false,mLanguages=[en, de],... .
     * All base URLs appear in the output.
     */
    @Override
    public String toString() {
        return "Marketplace" +
                "{" +
                "mMarketplaceId=" + mMarketplaceId +
                ",mTitle=" + mTitle +
                ",mHidden=" + mHidden +
                ",mLanguages=" + mLanguages +
                ",mRegions=" + mRegions +
                ",mProductionBaseUrl=" + mProductionBaseUrl +
                ",mProductionMediaBaseUrl=" + mProductionMediaBaseUrl +
                ",mProductionBaseApiUrl=" + mProductionBaseApiUrl +
                ",mProductionNewsMediaBaseUrl=" + mProductionNewsMediaBaseUrl +
                ",mProductionDimoBaseUrl=" + mProductionDimoBaseUrl +
                ",mProductionDimoMediaBaseUrl=" + mProductionDimoMediaBaseUrl +
                ",mDevelopmentBaseUrl=" + mDevelopmentBaseUrl +
                ",mDevelopmentMediaBaseUrl=" + mDevelopmentMediaBaseUrl +
                ",mDevelopmentBaseApiUrl=" + mDevelopmentBaseApiUrl +
                ",mDevelopmentNewsMediaBaseUrl=" + mDevelopmentNewsMediaBaseUrl +
                ",mDevelopmentDimoBaseUrl=" + mDevelopmentDimoBaseUrl +
                ",mDevelopmentDimoMediaBaseUrl=" + mDevelopmentDimoMediaBaseUrl +
                ",mFaqUrl=" + mFaqUrl +
                ",mImageResource=" + mImageResource +
                ",mImageResourceByLanguage=" + mImageResourceByLanguage +
                ",mProductTypeAllowed=" + mProductTypeAllowed +
                ",mBannerTypeAllowed=" + mBannerTypeAllowed +
                ",mProductEngineAllowed=" + mProductEngineAllowed +
                ",mFeaturedDataTypeAllowed=" + mFeaturedDataTypeAllowed +
                ",mFeaturedDataAppTemplateAllowed=" + mFeaturedDataAppTemplateAllowed +
                ",mUseGroupedSearch=" + mUseGroupedSearch +
                ",mHasFacebookLogin=" + mHasFacebookLogin +
                ",mHasGoogleLogin=" + mHasGoogleLogin +
                ",mHasAppleLogin=" + mHasAppleLogin +
                ",mHasSignup=" + mHasSignup +
                ",mHasMobileLogin=" + mHasMobileLogin +
                ",mHasExploreMode=" + mHasExploreMode +
                ",mHasVoucherSubscription=" + mHasVoucherSubscription +
                ",mHasGoogleSubscription=" + mHasGoogleSubscription +
                ",mHasAppleSubscription=" + mHasAppleSubscription +
                ",mHasKidsMode=" + mHasKidsMode +
                ",mHasBookContent=" + mHasBookContent +
                ",mHasAudiobookContent=" + mHasAudiobookContent +
                ",mHasEbookContent=" + mHasEbookContent +
                ",mHasNewsstandContent=" + mHasNewsstandContent +
                ",mHasPodcastContent=" + mHasPodcastContent +
                ",mHasUplayContent=" + mHasUplayContent +
                ",mHasNewsContent=" + mHasNewsContent +
                ",mHasRadioContent=" + mHasRadioContent +
                ",mHasAbridgmentContent=" + mHasAbridgmentContent +
                ",mHasFeaturedGeneral=" + mHasFeaturedGeneral +
                ",mHasFeaturedHome=" + mHasFeaturedHome +
                ",mHasFeaturedAudiobook=" + mHasFeaturedAudiobook +
                ",mHasFeaturedEbook=" + mHasFeaturedEbook +
                ",mHasFeaturedNewsstand=" + mHasFeaturedNewsstand +
                ",mHasFeaturedPodcast=" + mHasFeaturedPodcast +
                ",mHasFeaturedUplay=" + mHasFeaturedUplay +
                ",mHasFeaturedAbridgment=" + mHasFeaturedAbridgment +
                ",mHasAiChat=" + mHasAiChat +
                ",mDeeplinkScheme=" + mDeeplinkScheme +
                ",mRemoteMarketplaceList=" + mRemoteMarketplaceList +
                ",mCanUpdateEmail=" + mCanUpdateEmail +
                "}";
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Each read advances the Parcel's
     * position, so one missing, extra or reordered read shifts every later value. For example, a
     * skipped readByte for mHidden would make the next readList start one field too early.
     */
    public Marketplace(Parcel in) {
        mMarketplaceId = in.readString();
        mTitle = in.readString();
        // Any nonzero byte decodes as true. writeToParcel writes only 1 or 0, so true goes out as
        // 1 and comes back as true.
        mHidden = in.readByte() != 0;
        // A fresh list is created, and readList appends the parceled elements to it. The rebuilt
        // object therefore never shares list instances with the object that was written.
        mLanguages = new ArrayList<>();
        // The loader is Marketplace's own. Parcel consults it only for element types it cannot
        // decode by itself; String elements are decoded without it.
        in.readList(mLanguages, this.getClass().getClassLoader());
        mRegions = new ArrayList<>();
        in.readList(mRegions, this.getClass().getClassLoader());
        // Twelve URL strings follow, production then development, mirroring writeToParcel.
        mProductionBaseUrl = in.readString();
        mProductionMediaBaseUrl = in.readString();
        mProductionBaseApiUrl = in.readString();
        mProductionNewsMediaBaseUrl = in.readString();
        mProductionDimoBaseUrl = in.readString();
        mProductionDimoMediaBaseUrl = in.readString();
        mDevelopmentBaseUrl = in.readString();
        mDevelopmentMediaBaseUrl = in.readString();
        mDevelopmentBaseApiUrl = in.readString();
        mDevelopmentNewsMediaBaseUrl = in.readString();
        mDevelopmentDimoBaseUrl = in.readString();
        mDevelopmentDimoMediaBaseUrl = in.readString();
        mFaqUrl = in.readString();
        mImageResource = in.readString();
        mImageResourceByLanguage = in.readString();
        // The five allow-lists are read in their declaration order, each into its own new list.
        mProductTypeAllowed = new ArrayList<>();
        in.readList(mProductTypeAllowed, this.getClass().getClassLoader());
        mBannerTypeAllowed = new ArrayList<>();
        in.readList(mBannerTypeAllowed, this.getClass().getClassLoader());
        mProductEngineAllowed = new ArrayList<>();
        in.readList(mProductEngineAllowed, this.getClass().getClassLoader());
        mFeaturedDataTypeAllowed = new ArrayList<>();
        in.readList(mFeaturedDataTypeAllowed, this.getClass().getClassLoader());
        mFeaturedDataAppTemplateAllowed = new ArrayList<>();
        in.readList(mFeaturedDataAppTemplateAllowed, this.getClass().getClassLoader());
        // Start of the 29 consecutive flag bytes. Their order must match the writeByte run in
        // writeToParcel flag for flag.
        mUseGroupedSearch = in.readByte() != 0;
        mHasFacebookLogin = in.readByte() != 0;
        mHasGoogleLogin = in.readByte() != 0;
        mHasAppleLogin = in.readByte() != 0;
        mHasSignup = in.readByte() != 0;
        mHasMobileLogin = in.readByte() != 0;
        mHasExploreMode = in.readByte() != 0;
        mHasVoucherSubscription = in.readByte() != 0;
        mHasGoogleSubscription = in.readByte() != 0;
        mHasAppleSubscription = in.readByte() != 0;
        mHasKidsMode = in.readByte() != 0;
        mHasBookContent = in.readByte() != 0;
        mHasAudiobookContent = in.readByte() != 0;
        mHasEbookContent = in.readByte() != 0;
        mHasNewsstandContent = in.readByte() != 0;
        mHasPodcastContent = in.readByte() != 0;
        mHasUplayContent = in.readByte() != 0;
        mHasNewsContent = in.readByte() != 0;
        mHasRadioContent = in.readByte() != 0;
        mHasAbridgmentContent = in.readByte() != 0;
        mHasFeaturedGeneral = in.readByte() != 0;
        mHasFeaturedHome = in.readByte() != 0;
        mHasFeaturedAudiobook = in.readByte() != 0;
        mHasFeaturedEbook = in.readByte() != 0;
        mHasFeaturedNewsstand = in.readByte() != 0;
        mHasFeaturedPodcast = in.readByte() != 0;
        mHasFeaturedUplay = in.readByte() != 0;
        mHasFeaturedAbridgment = in.readByte() != 0;
        // End of the flag run; the next value in the parcel is a string, not a byte.
        mHasAiChat = in.readByte() != 0;
        // Read between the flag run and the Long list, matching the write order.
        mDeeplinkScheme = in.readString();
        mRemoteMarketplaceList = new ArrayList<>();
        // readList does not check the generic type at runtime. The list holds Long values only
        // because writeToParcel wrote Long elements.
        in.readList(mRemoteMarketplaceList, this.getClass().getClassLoader());
        // Last read. It must remain the final step as long as mCanUpdateEmail is the last value
        // written.
        mCanUpdateEmail = in.readByte() != 0;
    }

    /**
     * Writes every field in declaration order, which is the order the Parcel constructor reads.
     * The flags argument is not consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mMarketplaceId);
        dest.writeString(mTitle);
        // Booleans are encoded as byte 1 for true and 0 for false, since the decoder treats any
        // nonzero byte as true.
        dest.writeByte((byte) (mHidden ? 1 : 0));
        // writeList tags each element with its type, so the reader needs no type information from
        // this class to decode the Strings.
        dest.writeList(mLanguages);
        dest.writeList(mRegions);
        // Production URL strings precede development URL strings. Keep this order in step with the
        // Parcel constructor.
        dest.writeString(mProductionBaseUrl);
        dest.writeString(mProductionMediaBaseUrl);
        dest.writeString(mProductionBaseApiUrl);
        dest.writeString(mProductionNewsMediaBaseUrl);
        dest.writeString(mProductionDimoBaseUrl);
        dest.writeString(mProductionDimoMediaBaseUrl);
        dest.writeString(mDevelopmentBaseUrl);
        dest.writeString(mDevelopmentMediaBaseUrl);
        dest.writeString(mDevelopmentBaseApiUrl);
        dest.writeString(mDevelopmentNewsMediaBaseUrl);
        dest.writeString(mDevelopmentDimoBaseUrl);
        dest.writeString(mDevelopmentDimoMediaBaseUrl);
        dest.writeString(mFaqUrl);
        dest.writeString(mImageResource);
        dest.writeString(mImageResourceByLanguage);
        // The allow-lists are written as passed, including their current contents at the time of
        // the call.
        dest.writeList(mProductTypeAllowed);
        dest.writeList(mBannerTypeAllowed);
        dest.writeList(mProductEngineAllowed);
        dest.writeList(mFeaturedDataTypeAllowed);
        dest.writeList(mFeaturedDataAppTemplateAllowed);
        // Start of the 29-byte flag run. Its order must equal the readByte run beginning at
        // mUseGroupedSearch in the Parcel constructor.
        dest.writeByte((byte) (mUseGroupedSearch ? 1 : 0));
        dest.writeByte((byte) (mHasFacebookLogin ? 1 : 0));
        dest.writeByte((byte) (mHasGoogleLogin ? 1 : 0));
        dest.writeByte((byte) (mHasAppleLogin ? 1 : 0));
        dest.writeByte((byte) (mHasSignup ? 1 : 0));
        dest.writeByte((byte) (mHasMobileLogin ? 1 : 0));
        dest.writeByte((byte) (mHasExploreMode ? 1 : 0));
        dest.writeByte((byte) (mHasVoucherSubscription ? 1 : 0));
        dest.writeByte((byte) (mHasGoogleSubscription ? 1 : 0));
        dest.writeByte((byte) (mHasAppleSubscription ? 1 : 0));
        dest.writeByte((byte) (mHasKidsMode ? 1 : 0));
        dest.writeByte((byte) (mHasBookContent ? 1 : 0));
        dest.writeByte((byte) (mHasAudiobookContent ? 1 : 0));
        dest.writeByte((byte) (mHasEbookContent ? 1 : 0));
        dest.writeByte((byte) (mHasNewsstandContent ? 1 : 0));
        dest.writeByte((byte) (mHasPodcastContent ? 1 : 0));
        dest.writeByte((byte) (mHasUplayContent ? 1 : 0));
        dest.writeByte((byte) (mHasNewsContent ? 1 : 0));
        dest.writeByte((byte) (mHasRadioContent ? 1 : 0));
        dest.writeByte((byte) (mHasAbridgmentContent ? 1 : 0));
        dest.writeByte((byte) (mHasFeaturedGeneral ? 1 : 0));
        dest.writeByte((byte) (mHasFeaturedHome ? 1 : 0));
        dest.writeByte((byte) (mHasFeaturedAudiobook ? 1 : 0));
        dest.writeByte((byte) (mHasFeaturedEbook ? 1 : 0));
        dest.writeByte((byte) (mHasFeaturedNewsstand ? 1 : 0));
        dest.writeByte((byte) (mHasFeaturedPodcast ? 1 : 0));
        dest.writeByte((byte) (mHasFeaturedUplay ? 1 : 0));
        dest.writeByte((byte) (mHasFeaturedAbridgment ? 1 : 0));
        // Last flag in the run, followed by the deeplink string.
        dest.writeByte((byte) (mHasAiChat ? 1 : 0));
        dest.writeString(mDeeplinkScheme);
        // Written after mDeeplinkScheme and before the final flag byte, matching the read order.
        dest.writeList(mRemoteMarketplaceList);
        // Final value written. New fields appended here need a matching read at the end of the
        // Parcel constructor.
        dest.writeByte((byte) (mCanUpdateEmail ? 1 : 0));
    }

    /**
     * Zero means the parceled content carries no file descriptors, which holds because only
     * strings, bytes and lists of strings and Longs are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android locates this public static final field named CREATOR by reflection when unparceling,
     * so its name and modifiers must not change.
     */
    public static final Creator<Marketplace> CREATOR = new Creator<Marketplace>() {
        @Override
        public Marketplace createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, where all decoding and its field order live.
            return new Marketplace(in);
        }

        @Override
        public Marketplace[] newArray(int size) {
            // Returns an array of the requested size with every slot null; the platform fills it
            // when unparceling arrays of Marketplace.
            return new Marketplace[size];
        }
    };
}
