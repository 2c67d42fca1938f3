/*
 * Carries the catalog data for one product, from titles and credits through engine settings,
 * business-model flags, suggested plans, seasons and catalog-plus dates, and converts it to and
 * from an Android Parcel. The public constructor and the Parcel constructor fill the same final
 * fields. writeToParcel writes them in exactly the order the Parcel constructor reads them, since
 * the stream holds only raw values. Booleans travel as bytes and dates as millisecond longs, the
 * map and lists go through writeMap and writeList, and the two catalog-plus dates sit behind a
 * presence byte so they may be null.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The fields are final, but the map, lists and Date values they point to are mutable objects
 * shared with whoever supplied or fetched them. The instance is only as fixed as those objects.
 */
public final class Product implements Parcelable {
    final long mId;
    final long mCatalogId;
    final String mCatalogType;
    final String mStatus;
    final String mCoverImage;
    final String mTitle;
    final String mSubtitle;
    final String mAuthor;
    final String mPublisher;
    final String mNarrator;
    final String mSynopsis;
    final int mRevision;
    final int mKbSize;
    final boolean mFreeContent;
    final String mEngine;
    /**
     * String-to-String map parcelled with writeMap. After a round trip it is a new HashMap
     * instance holding the same entries.
     */
    final HashMap<String,String> mEngineData;
    final int mDuration;
    /**
     * Cannot be null across parcelling, because it travels as a bare millisecond long with no
     * presence byte.
     */
    final Date mExpireDate;
    final boolean mNotifyExpiration;
    final String mSampleAudio;
    final String mEpubPreview;
    final String mPdfPreview;
    final ArrayList<ProductLibrary> mLibraries;
    final boolean mIsSerie;
    final long mSerieId;
    final String mProductUrl;
    final String mMostCommonColor;
    final String mChapterSequenceOrder;
    final boolean mBusinessModelSale;
    final boolean mBusinessModelCustomerSale;
    final boolean mBusinessModelPool;
    final boolean mBusinessModelBox;
    final ArrayList<Plan> mSuggestedPlans;
    final String mAnalyticsCategoryName;
    final String mAnalyticsSubcategoryName;
    final ArrayList<ProductSeason> mSeasons;
    final boolean mIsPodcast;
    final boolean mHasFreeChapters;
    final String mChapterOrder;
    final long mMainSubscriptionPlanId;
    final boolean mIsMiniSeries;
    /**
     * Travels through writeFloat and readFloat, so both ends hold it with 32-bit float precision.
     */
    final float mRanking;
    final long mAudience;
    final int mFavoriteCount;
    final boolean mHasChannel;
    final boolean mCatalogPlus;
    /**
     * One of the two dates that can be null across parcelling. Each is written after a presence
     * byte, unlike mExpireDate and mCreatedAt.
     */
    final Date mCatalogPlusStartDate;
    final Date mCatalogPlusEndDate;
    final Date mCreatedAt;

    /**
     * Stores every argument reference as given, with no copies or null checks. mExpireDate and
     * mCreatedAt must still be set before the object is parcelled, since writeToParcel calls
     * getTime on both.
     */
    public Product(
        long pId,
        long pCatalogId,
        String pCatalogType,
        String pStatus,
        String pCoverImage,
        String pTitle,
        String pSubtitle,
        String pAuthor,
        String pPublisher,
        String pNarrator,
        String pSynopsis,
        int pRevision,
        int pKbSize,
        boolean pFreeContent,
        String pEngine,
        HashMap<String,String> pEngineData,
        int pDuration,
        Date pExpireDate,
        boolean pNotifyExpiration,
        String pSampleAudio,
        String pEpubPreview,
        String pPdfPreview,
        ArrayList<ProductLibrary> pLibraries,
        boolean pIsSerie,
        long pSerieId,
        String pProductUrl,
        String pMostCommonColor,
        String pChapterSequenceOrder,
        boolean pBusinessModelSale,
        boolean pBusinessModelCustomerSale,
        boolean pBusinessModelPool,
        boolean pBusinessModelBox,
        ArrayList<Plan> pSuggestedPlans,
        String pAnalyticsCategoryName,
        String pAnalyticsSubcategoryName,
        ArrayList<ProductSeason> pSeasons,
        boolean pIsPodcast,
        boolean pHasFreeChapters,
        String pChapterOrder,
        long pMainSubscriptionPlanId,
        boolean pIsMiniSeries,
        float pRanking,
        long pAudience,
        int pFavoriteCount,
        boolean pHasChannel,
        boolean pCatalogPlus,
        Date pCatalogPlusStartDate,
        Date pCatalogPlusEndDate,
        Date pCreatedAt
    ) {
        mId = pId;
        mCatalogId = pCatalogId;
        mCatalogType = pCatalogType;
        mStatus = pStatus;
        mCoverImage = pCoverImage;
        mTitle = pTitle;
        mSubtitle = pSubtitle;
        mAuthor = pAuthor;
        mPublisher = pPublisher;
        mNarrator = pNarrator;
        mSynopsis = pSynopsis;
        mRevision = pRevision;
        mKbSize = pKbSize;
        mFreeContent = pFreeContent;
        mEngine = pEngine;
        mEngineData = pEngineData;
        mDuration = pDuration;
        mExpireDate = pExpireDate;
        mNotifyExpiration = pNotifyExpiration;
        mSampleAudio = pSampleAudio;
        mEpubPreview = pEpubPreview;
        mPdfPreview = pPdfPreview;
        mLibraries = pLibraries;
        mIsSerie = pIsSerie;
        mSerieId = pSerieId;
        mProductUrl = pProductUrl;
        mMostCommonColor = pMostCommonColor;
        mChapterSequenceOrder = pChapterSequenceOrder;
        mBusinessModelSale = pBusinessModelSale;
        mBusinessModelCustomerSale = pBusinessModelCustomerSale;
        mBusinessModelPool = pBusinessModelPool;
        mBusinessModelBox = pBusinessModelBox;
        mSuggestedPlans = pSuggestedPlans;
        mAnalyticsCategoryName = pAnalyticsCategoryName;
        mAnalyticsSubcategoryName = pAnalyticsSubcategoryName;
        mSeasons = pSeasons;
        mIsPodcast = pIsPodcast;
        mHasFreeChapters = pHasFreeChapters;
        mChapterOrder = pChapterOrder;
        mMainSubscriptionPlanId = pMainSubscriptionPlanId;
        mIsMiniSeries = pIsMiniSeries;
        mRanking = pRanking;
        mAudience = pAudience;
        mFavoriteCount = pFavoriteCount;
        mHasChannel = pHasChannel;
        mCatalogPlus = pCatalogPlus;
        mCatalogPlusStartDate = pCatalogPlusStartDate;
        mCatalogPlusEndDate = pCatalogPlusEndDate;
        mCreatedAt = pCreatedAt;
    }

    public long getId() { return mId; }

    public long getCatalogId() { return mCatalogId; }

    public String getCatalogType() { return mCatalogType; }

    public String getStatus() { return mStatus; }

    public String getCoverImage() { return mCoverImage; }

    public String getTitle() { return mTitle; }

    public String getSubtitle() { return mSubtitle; }

    public String getAuthor() { return mAuthor; }

    public String getPublisher() { return mPublisher; }

    public String getNarrator() { return mNarrator; }

    public String getSynopsis() { return mSynopsis; }

    public int getRevision() { return mRevision; }

    public int getKbSize() { return mKbSize; }

    public boolean getFreeContent() { return mFreeContent; }

    public String getEngine() { return mEngine; }

    /**
     * Returns the stored map itself, so changes made by a caller are seen by this Product and by
     * any later parcelling.
     */
    public HashMap<String,String> getEngineData() { return mEngineData; }

    public int getDuration() { return mDuration; }

    public Date getExpireDate() { return mExpireDate; }

    public boolean getNotifyExpiration() { return mNotifyExpiration; }

    public String getSampleAudio() { return mSampleAudio; }

    public String getEpubPreview() { return mEpubPreview; }

    public String getPdfPreview() { return mPdfPreview; }

    /**
     * Like the other collection getters, this hands out the live list rather than a copy.
     */
    public ArrayList<ProductLibrary> getLibraries() { return mLibraries; }

    public boolean getIsSerie() { return mIsSerie; }

    public long getSerieId() { return mSerieId; }

    public String getProductUrl() { return mProductUrl; }

    public String getMostCommonColor() { return mMostCommonColor; }

    public String getChapterSequenceOrder() { return mChapterSequenceOrder; }

    public boolean getBusinessModelSale() { return mBusinessModelSale; }

    public boolean getBusinessModelCustomerSale() { return mBusinessModelCustomerSale; }

    public boolean getBusinessModelPool() { return mBusinessModelPool; }

    public boolean getBusinessModelBox() { return mBusinessModelBox; }

    public ArrayList<Plan> getSuggestedPlans() { return mSuggestedPlans; }

    public String getAnalyticsCategoryName() { return mAnalyticsCategoryName; }

    public String getAnalyticsSubcategoryName() { return mAnalyticsSubcategoryName; }

    public ArrayList<ProductSeason> getSeasons() { return mSeasons; }

    public boolean getIsPodcast() { return mIsPodcast; }

    public boolean getHasFreeChapters() { return mHasFreeChapters; }

    public String getChapterOrder() { return mChapterOrder; }

    public long getMainSubscriptionPlanId() { return mMainSubscriptionPlanId; }

    public boolean getIsMiniSeries() { return mIsMiniSeries; }

    public float getRanking() { return mRanking; }

    public long getAudience() { return mAudience; }

    public int getFavoriteCount() { return mFavoriteCount; }

    public boolean getHasChannel() { return mHasChannel; }

    public boolean getCatalogPlus() { return mCatalogPlus; }

    public Date getCatalogPlusStartDate() { return mCatalogPlusStartDate; }

    public Date getCatalogPlusEndDate() { return mCatalogPlusEndDate; }

    public Date getCreatedAt() { return mCreatedAt; }

    @Override
    public String toString() {
        // Concatenates every field in declaration order. Nested objects and collections use their
        // own toString, and null fields print as null.
        return "Product{"
            + "mId=" + mId
            + ",mCatalogId=" + mCatalogId
            + ",mCatalogType=" + mCatalogType
            + ",mStatus=" + mStatus
            + ",mCoverImage=" + mCoverImage
            + ",mTitle=" + mTitle
            + ",mSubtitle=" + mSubtitle
            + ",mAuthor=" + mAuthor
            + ",mPublisher=" + mPublisher
            + ",mNarrator=" + mNarrator
            + ",mSynopsis=" + mSynopsis
            + ",mRevision=" + mRevision
            + ",mKbSize=" + mKbSize
            + ",mFreeContent=" + mFreeContent
            + ",mEngine=" + mEngine
            + ",mEngineData=" + mEngineData
            + ",mDuration=" + mDuration
            + ",mExpireDate=" + mExpireDate
            + ",mNotifyExpiration=" + mNotifyExpiration
            + ",mSampleAudio=" + mSampleAudio
            + ",mEpubPreview=" + mEpubPreview
            + ",mPdfPreview=" + mPdfPreview
            + ",mLibraries=" + mLibraries
            + ",mIsSerie=" + mIsSerie
            + ",mSerieId=" + mSerieId
            + ",mProductUrl=" + mProductUrl
            + ",mMostCommonColor=" + mMostCommonColor
            + ",mChapterSequenceOrder=" + mChapterSequenceOrder
            + ",mBusinessModelSale=" + mBusinessModelSale
            + ",mBusinessModelCustomerSale=" + mBusinessModelCustomerSale
            + ",mBusinessModelPool=" + mBusinessModelPool
            + ",mBusinessModelBox=" + mBusinessModelBox
            + ",mSuggestedPlans=" + mSuggestedPlans
            + ",mAnalyticsCategoryName=" + mAnalyticsCategoryName
            + ",mAnalyticsSubcategoryName=" + mAnalyticsSubcategoryName
            + ",mSeasons=" + mSeasons
            + ",mIsPodcast=" + mIsPodcast
            + ",mHasFreeChapters=" + mHasFreeChapters
            + ",mChapterOrder=" + mChapterOrder
            + ",mMainSubscriptionPlanId=" + mMainSubscriptionPlanId
            + ",mIsMiniSeries=" + mIsMiniSeries
            + ",mRanking=" + mRanking
            + ",mAudience=" + mAudience
            + ",mFavoriteCount=" + mFavoriteCount
            + ",mHasChannel=" + mHasChannel
            + ",mCatalogPlus=" + mCatalogPlus
            + ",mCatalogPlusStartDate=" + mCatalogPlusStartDate
            + ",mCatalogPlusEndDate=" + mCatalogPlusEndDate
            + ",mCreatedAt=" + mCreatedAt
            + "}";
    }

    /**
     * Reads the fields in the exact sequence writeToParcel produced them. Inserting, removing or
     * reordering a read here without the matching change there shifts every later value onto the
     * wrong field.
     */
    public Product(Parcel pParcel) {
        mId = pParcel.readLong();
        mCatalogId = pParcel.readLong();
        mCatalogType = pParcel.readString();
        mStatus = pParcel.readString();
        mCoverImage = pParcel.readString();
        mTitle = pParcel.readString();
        mSubtitle = pParcel.readString();
        mAuthor = pParcel.readString();
        mPublisher = pParcel.readString();
        mNarrator = pParcel.readString();
        mSynopsis = pParcel.readString();
        mRevision = pParcel.readInt();
        mKbSize = pParcel.readInt();
        // Any non-zero byte counts as true, and the writer emits only 1 or 0.
        mFreeContent = pParcel.readByte() == 0 ? false : true;
        mEngine = pParcel.readString();
        // A fresh HashMap is filled in place by readMap, with Product's class loader passed for
        // resolving the classes of the entries.
        mEngineData = new HashMap<String,String>(); pParcel.readMap(mEngineData, getClass().getClassLoader());
        mDuration = pParcel.readInt();
        // Rebuilds the date from the millisecond count written by getTime; for example, 0 becomes
        // the epoch instant. No null marker precedes this value.
        mExpireDate = new Date(pParcel.readLong());
        mNotifyExpiration = pParcel.readByte() == 0 ? false : true;
        mSampleAudio = pParcel.readString();
        mEpubPreview = pParcel.readString();
        mPdfPreview = pParcel.readString();
        // An empty ArrayList is created and readList appends the elements that writeList stored,
        // using Product's class loader to resolve their classes.
        mLibraries = new ArrayList<ProductLibrary>(); pParcel.readList(mLibraries, getClass().getClassLoader());
        mIsSerie = pParcel.readByte() == 0 ? false : true;
        mSerieId = pParcel.readLong();
        mProductUrl = pParcel.readString();
        mMostCommonColor = pParcel.readString();
        mChapterSequenceOrder = pParcel.readString();
        mBusinessModelSale = pParcel.readByte() == 0 ? false : true;
        mBusinessModelCustomerSale = pParcel.readByte() == 0 ? false : true;
        mBusinessModelPool = pParcel.readByte() == 0 ? false : true;
        mBusinessModelBox = pParcel.readByte() == 0 ? false : true;
        // Suggested plans, and three reads later the seasons, use the same
        // empty-list-then-readList pattern as the libraries.
        mSuggestedPlans = new ArrayList<Plan>(); pParcel.readList(mSuggestedPlans, getClass().getClassLoader());
        mAnalyticsCategoryName = pParcel.readString();
        mAnalyticsSubcategoryName = pParcel.readString();
        mSeasons = new ArrayList<ProductSeason>(); pParcel.readList(mSeasons, getClass().getClassLoader());
        mIsPodcast = pParcel.readByte() == 0 ? false : true;
        mHasFreeChapters = pParcel.readByte() == 0 ? false : true;
        mChapterOrder = pParcel.readString();
        mMainSubscriptionPlanId = pParcel.readLong();
        mIsMiniSeries = pParcel.readByte() == 0 ? false : true;
        // These float, long and int reads must line up with writeFloat, writeLong and writeInt in
        // writeToParcel.
        mRanking = pParcel.readFloat();
        mAudience = pParcel.readLong();
        mFavoriteCount = pParcel.readInt();
        mHasChannel = pParcel.readByte() == 0 ? false : true;
        mCatalogPlus = pParcel.readByte() == 0 ? false : true;
        // The presence byte decides whether a long follows. A 0 means the date was null and no
        // long is read, while a 1 means the next long holds the date's milliseconds. Skipping the
        // check would consume the data of the following field.
        if (pParcel.readByte() == 0) mCatalogPlusStartDate = null; else mCatalogPlusStartDate = new Date(pParcel.readLong());
        if (pParcel.readByte() == 0) mCatalogPlusEndDate = null; else mCatalogPlusEndDate = new Date(pParcel.readLong());
        // The last value in the stream, read without a presence byte to match the unconditional
        // write at the end of writeToParcel.
        mCreatedAt = new Date(pParcel.readLong());
    }

    /**
     * Android unparcels this type through the static CREATOR field. createFromParcel defers to the
     * Parcel constructor, and newArray creates typed arrays of the requested size.
     */
    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        public Product createFromParcel(Parcel pParcel) { return new Product(pParcel); }

        public Product[] newArray(int size) { return new Product[size]; }
    };

    /**
     * Zero states that the flattened form holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() { return 0; }

    /**
     * Writes the fields in the order the Parcel constructor reads them: fixed-size values
     * directly, strings with writeString, booleans as bytes and dates as getTime millisecond
     * longs.
     */
    @Override
    public void writeToParcel(Parcel pParcel, int flags) {
        pParcel.writeLong(mId);
        pParcel.writeLong(mCatalogId);
        pParcel.writeString(mCatalogType);
        pParcel.writeString(mStatus);
        pParcel.writeString(mCoverImage);
        pParcel.writeString(mTitle);
        pParcel.writeString(mSubtitle);
        pParcel.writeString(mAuthor);
        pParcel.writeString(mPublisher);
        pParcel.writeString(mNarrator);
        pParcel.writeString(mSynopsis);
        pParcel.writeInt(mRevision);
        pParcel.writeInt(mKbSize);
        // Booleans become byte 1 or 0 here, and the reader's non-zero test turns them back.
        pParcel.writeByte((byte) (mFreeContent ? 1 : 0));
        pParcel.writeString(mEngine);
        // Map entries go out through writeMap and come back through readMap into a new HashMap.
        pParcel.writeMap(mEngineData);
        pParcel.writeInt(mDuration);
        // getTime is called without a null check, so mExpireDate must be set before parcelling.
        // The reader restores it with new Date.
        pParcel.writeLong(mExpireDate.getTime());
        pParcel.writeByte((byte) (mNotifyExpiration ? 1 : 0));
        pParcel.writeString(mSampleAudio);
        pParcel.writeString(mEpubPreview);
        pParcel.writeString(mPdfPreview);
        // writeList records each element's type along with its data, which lets readList rebuild
        // the ProductLibrary, Plan and ProductSeason elements with the supplied class loader.
        pParcel.writeList(mLibraries);
        pParcel.writeByte((byte) (mIsSerie ? 1 : 0));
        pParcel.writeLong(mSerieId);
        pParcel.writeString(mProductUrl);
        pParcel.writeString(mMostCommonColor);
        pParcel.writeString(mChapterSequenceOrder);
        pParcel.writeByte((byte) (mBusinessModelSale ? 1 : 0));
        pParcel.writeByte((byte) (mBusinessModelCustomerSale ? 1 : 0));
        pParcel.writeByte((byte) (mBusinessModelPool ? 1 : 0));
        pParcel.writeByte((byte) (mBusinessModelBox ? 1 : 0));
        pParcel.writeList(mSuggestedPlans);
        pParcel.writeString(mAnalyticsCategoryName);
        pParcel.writeString(mAnalyticsSubcategoryName);
        pParcel.writeList(mSeasons);
        pParcel.writeByte((byte) (mIsPodcast ? 1 : 0));
        pParcel.writeByte((byte) (mHasFreeChapters ? 1 : 0));
        pParcel.writeString(mChapterOrder);
        pParcel.writeLong(mMainSubscriptionPlanId);
        pParcel.writeByte((byte) (mIsMiniSeries ? 1 : 0));
        pParcel.writeFloat(mRanking);
        pParcel.writeLong(mAudience);
        pParcel.writeInt(mFavoriteCount);
        pParcel.writeByte((byte) (mHasChannel ? 1 : 0));
        // mCatalogPlus is a plain boolean byte, written regardless of whether the two dates below
        // are present.
        pParcel.writeByte((byte) (mCatalogPlus ? 1 : 0));
        // For example, a set start date writes byte 1 followed by its millisecond long, while a
        // null one writes only byte 0. The Parcel constructor mirrors both cases, so a null value
        // survives the round trip.
        if (mCatalogPlusStartDate != null)  { pParcel.writeByte((byte) 1); pParcel.writeLong(mCatalogPlusStartDate.getTime()); } else { pParcel.writeByte((byte) 0); }
        if (mCatalogPlusEndDate != null)  { pParcel.writeByte((byte) 1); pParcel.writeLong(mCatalogPlusEndDate.getTime()); } else { pParcel.writeByte((byte) 0); }
        // Written unconditionally, so mCreatedAt must be non-null at this point.
        pParcel.writeLong(mCreatedAt.getTime());
    }
}
