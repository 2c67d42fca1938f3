/*
 * Starts and shows playback for catalog products, news items and radio channels, deciding from the
 * shared Application.instance.playerData whether a request restarts the player or leaves current
 * playback running. Product playback in listen runs on the IO dispatcher: it checks access,
 * prepares the Findaway session and licence when the engine needs them, loads chapters from local
 * storage or the service, and only then switches to Main to call PlayerUtil and the listener. News
 * and radio requests use the same pattern with lighter access checks, and radio runs entirely on
 * the caller's thread. Each path can end in a show method that opens the listener-supplied intent
 * or falls back to a PlayerActivity intent.
 */
package br.com.brisatia.ubookapp.systemservice

import android.content.Context
import android.content.Intent

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.PlayerStateEnum
import br.com.brisatia.ubookapp.listener.PlayerSystemServiceListenForNewsListener
import br.com.brisatia.ubookapp.listener.PlayerSystemServiceListenListener
import br.com.brisatia.ubookapp.listener.PlayerSystemServiceShowForNewsListener
import br.com.brisatia.ubookapp.listener.PlayerSystemServiceShowListener
import br.com.brisatia.ubookapp.ui.activity.PlayerActivity
import br.com.brisatia.ubookapp.ui.radio.player.interfaces.PlayerSystemServiceListenForRadioListener
import br.com.brisatia.ubookapp.ui.radio.player.interfaces.PlayerSystemServiceShowForRadioListener
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.PlayerUtil
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.Utils

import com.cioccarellia.kite.Kite
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.NewsItem
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.RadioChannel
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceProduct
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.ProductChapterHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.repository.FindawayLicenceRepository
import com.brisatia.repository.NewsChannelRepository
import com.brisatia.repository.ProductChapterRepository
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.FindawaySystemService
import com.brisatia.systemservice.ProductSystemService

import io.audioengine.mobile.AudioEngine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as a coroutine scope whose context is only Dispatchers.Main, so a plain launch here would
 * run on the main thread; listen overrides this with Dispatchers.IO.
 */
object PlayerSystemService : CoroutineScope {

    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main

    /**
     * Terminates the player only when catalogType is non-null, catalogId is non-zero and catalogId
     * equals the one now held in playerData. catalogType is checked for null but never compared.
     * Example: playerData.catalogId 42 with a request for 42 terminates; a request for 0 or 43
     * does nothing.
     */
    fun stopIfListen(catalogType: String?, catalogId: Long) {
        if (catalogType != null && catalogId != 0L) {
            if (Application.instance.playerData.catalogId == catalogId) {
                PlayerUtil.terminate()
            }
        }
    }

    /**
     * Compares only chapterId against playerData.chapterId. catalogId must be non-zero but is
     * never matched, so a chapter id shared by two catalogs would still stop playback.
     */
    fun stopIfListenChapter(catalogType: String?, catalogId: Long, chapterId: Long) {
        if (catalogType != null && catalogId != 0L && chapterId != 0L) {
            if (Application.instance.playerData.chapterId == chapterId) {
                PlayerUtil.terminate()
            }
        }
    }

    /**
     * Resolves a product play request through preview, access, licence and chapter loading, and
     * reports back via the listener. A null context or product ends the request silently, with no
     * listener callback at all.
     */
    fun listen(
        context: Context?,
        product: Product?,
        chapterIndex: Int,
        chapter: ProductChapter?,
        previewMode: Boolean,
        listId: Long,
        showPlayer: Boolean,
        accessSource: String,
        refAction: ReferenceAction?,
        refScreen: ReferenceScreen?,
        refSearch: ReferenceSearch?,
        listener: PlayerSystemServiceListenListener?
    ) {
        // Repository, access and network calls run here on IO, while every listener callback and
        // PlayerUtil call is wrapped in withContext(Dispatchers.Main).
        launch(Dispatchers.IO) {
            if (context == null) {
                return@launch
            }
            if (product == null) {
                return@launch
            }
            // Exclusive means a podcast-type product with a positive mainSubscriptionPlanId, for
            // example a podcast with plan 7. Such a product skips the preview branch even when
            // previewMode is true and goes through the full access check.
            val isExclusiveProduct = ProductHelper.isPodcastType(product) && product.mainSubscriptionPlanId > 0
            // Preview playback skips the access check entirely. A licence-only app refuses
            // previews and reports the missing licence instead.
            if (previewMode && !isExclusiveProduct) {
                if (EnvironmentUtil.isLicenceOnlyApp) {
                    withContext(Dispatchers.Main) {
                        listener?.onHideLoading()
                        listener?.onError(Kite.string.get(R.string.error_customer_dont_have_product_license), false, false)
                    }
                    return@launch
                }
                val referenceProduct = ReferenceProduct(
                    product.catalogId,
                    product.catalogType,
                    product.title,
                    product.analyticsCategoryName,
                    product.analyticsSubcategoryName
                )
                AppEvents.onProductPreview(referenceProduct, refAction, refScreen, refSearch)
                withContext(Dispatchers.Main) {
                    listener?.onHideLoading()
                    if (showPlayer) {
                        PlayerSystemService.showPlayer(context, product, chapterIndex, listId, object : PlayerSystemServiceShowListener {
                            override fun getPlayerIntent(context: Context?, product: Product?, chapterIndex: Int, listId: Long): Intent? {
                                return listener?.getPlayerIntent(context, product, chapterIndex, listId)
                            }
                        })
                    }
                    // Preview starts with an empty chapter list and index -1, leaving chapter
                    // choice to PlayerUtil. The player screen is opened before start is called.
                    PlayerUtil.start(product, ArrayList(), -1, previewMode, listId)
                    listener?.onListenPreview(product)
                }
                return@launch
            }
            val referenceProduct = ReferenceProduct(
                product.catalogId,
                product.catalogType,
                product.title,
                product.analyticsCategoryName,
                product.analyticsSubcategoryName
            )
            AppEvents.onProductReproduce(referenceProduct, refAction, refScreen, refSearch)
            // This response is used only for its reason when access is denied. When a chapter is
            // given, the chapter-level check decides access; otherwise canAccessProduct is called
            // a second time for the flag.
            val response = CustomerSystemService.canAccessProduct(product)
            val canAccess: Boolean = chapter?.let { CustomerSystemService.canAccessProductChapter(product, it).canAccess } ?: run { CustomerSystemService.canAccessProduct(product).canAccess }
            if (canAccess) {
                var errorMessage = ""
                // Products on the Findaway engine need a session and a licence before chapters
                // load. The session is taken from shared data, or fetched when absent, and
                // AudioEngine is initialised only if it is not already.
                if (product.engine == "audio-findaway") {
                    var findawaySession = SharedDataHelper.getFindawaySession()
                    if (findawaySession.isNullOrEmpty()) {
                        val findawaySessionResponse = FindawaySystemService.getSession(true, CustomerHelper.getToken(), true)
                        if (findawaySessionResponse.response.success) {
                            findawaySession = findawaySessionResponse.session
                            if (!AudioEngine.initialized()) {
                                Application.instance.playerData.initFindawayWithSession(findawaySession!!, true)
                            }
                        } else {
                            errorMessage = ResponseUtils.getResponseMessage(findawaySessionResponse.response)
                        }
                    } else if (!AudioEngine.initialized()) {
                        Application.instance.playerData.initFindawayWithSession(findawaySession!!, true)
                    }
                    // Still empty here means the fetch failed, which carries the response message,
                    // or succeeded with an empty session, which leaves errorMessage as "".
                    if (findawaySession.isNullOrEmpty()) {
                        withContext(Dispatchers.Main) {
                            listener?.onError(errorMessage, false, false)
                        }
                        return@launch
                    }
                    // An id of 0 is treated as no stored licence. After getLicence the repository
                    // is read again, so the licence counts only once it exists locally. If it is
                    // still 0, the licence response message is the reported error.
                    var findawayLicence = FindawayLicenceRepository.findByCatalogId(product.catalogId)
                    if (findawayLicence.id == 0L) {
                        val findawayLicenceResponse = FindawaySystemService.getLicence(product.catalogId, CustomerHelper.getToken(), true)
                        findawayLicence = FindawayLicenceRepository.findByCatalogId(product.catalogId)
                        errorMessage = ResponseUtils.getResponseMessage(findawayLicenceResponse.response)
                    }
                    if (findawayLicence.id == 0L) {
                        withContext(Dispatchers.Main) {
                            listener?.onError(errorMessage, false, false)
                        }
                        return@launch
                    }
                }
                // When online, every chapter of the catalog is loaded in sequence order; when
                // offline, only downloaded chapters are, so the list can be shorter or empty.
                var chapters: ArrayList<ProductChapter> = if (Utils.isNetworkAvailable()) {
                    ProductChapterRepository.findAllByCatalogIdOrderBySequence(product.catalogId, true)
                } else {
                    ProductChapterRepository.findAllByCatalogIdAndDownloadedOrderBySequence(product.catalogId, true, true)
                }
                // The caller's index is replaced by the position of chapter.chapterId in the
                // loaded list, but only when the list is non-empty and the index is above -1.
                // Example: index 3 with a chapter found at position 5 gives 5. An index of -1
                // stays -1 even when a chapter is given.
                var newChapterIndex = chapterIndex
                if (chapters.size > 0 && newChapterIndex > -1) {
                    if (chapter != null) {
                        newChapterIndex = ProductChapterHelper.getIndexByChapterIdAndList(chapter.chapterId, chapters)
                    }
                }
                // An empty local list triggers a service fetch ordered "sequence-asc" while
                // loading is shown. addAll mutates the list returned by the repository. The index
                // is then re-resolved against the fetched chapters.
                if (chapters.size == 0) {
                    withContext(Dispatchers.Main) {
                        listener?.onShowLoading()
                    }
                    val chaptersResponse = ProductSystemService.getChapters(product.catalogId, "sequence-asc", true)
                    chapters.addAll(chaptersResponse.list)
                    if (chapters.size > 0 && newChapterIndex > -1) {
                        if (chapter != null) {
                            newChapterIndex = ProductChapterHelper.getIndexByChapterIdAndList(chapter.chapterId, chapters)
                        }
                    }
                    withContext(Dispatchers.Main) {
                        if (chapters.size == 0) {
                            listener?.onHideLoading()
                            listener?.onError(Kite.string.get(R.string.error_no_chapter_found_to_play), false, false)
                        } else {
                            listener?.onHideLoading()
                            // While already playing, the player restarts only for a different
                            // catalog, a changed preview flag, or a non-negative index. Example:
                            // same catalog and mode with index -1 keeps the current playback.
                            if (Application.instance.playerData.playerState == PlayerStateEnum.PLAYING) {
                                if (Application.instance.playerData.catalogId != product.catalogId || Application.instance.playerData.isPreviewMode != previewMode || newChapterIndex >= 0) {
                                    PlayerUtil.start(product, chapters, newChapterIndex, previewMode, listId)
                                }
                            } else {
                                PlayerUtil.start(product, chapters, newChapterIndex, previewMode, listId)
                            }
                            listener?.onListen()
                            if (showPlayer) {
                                PlayerSystemService.showPlayer(context, product, newChapterIndex, listId, object : PlayerSystemServiceShowListener {
                                    override fun getPlayerIntent(context: Context?, product: Product?, chapterIndex: Int, listId: Long): Intent? {
                                        return listener?.getPlayerIntent(context, product, chapterIndex, listId)
                                    }
                                })
                            }
                        }
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        listener?.onHideLoading()
                        // This branch has no index condition. While playing the same catalog in
                        // the same mode, it never restarts, even when another chapter was
                        // requested.
                        if (Application.instance.playerData.playerState == PlayerStateEnum.PLAYING) {
                            if (Application.instance.playerData.catalogId != product.catalogId || Application.instance.playerData.isPreviewMode != previewMode) {
                                PlayerUtil.start(product, chapters, newChapterIndex, previewMode, listId)
                            }
                        } else {
                            PlayerUtil.start(product, chapters, newChapterIndex, previewMode, listId)
                        }
                        listener?.onListen()
                        if (showPlayer) {
                            PlayerSystemService.showPlayer(context, product, newChapterIndex, listId, object : PlayerSystemServiceShowListener {
                                override fun getPlayerIntent(context: Context?, product: Product?, chapterIndex: Int, listId: Long): Intent? {
                                    // Passes newChapterIndex from the enclosing scope rather than
                                    // the chapterIndex parameter. Both hold the same value here
                                    // because showPlayer receives newChapterIndex.
                                    return listener?.getPlayerIntent(context, product, newChapterIndex, listId)
                                }
                            })
                        }
                    }
                }
            } else {
                // Denial reasons are matched as exact strings in order: "not-logged",
                // "product-engine-not-allowed" and "unauthorized". Any other reason gets the
                // generic request error.
                if (response.reason == "not-logged") {
                    withContext(Dispatchers.Main) {
                        listener?.onError(Kite.string.get(R.string.error_access_denied_not_logged), false, false)
                    }
                    return@launch
                }
                if (response.reason == "product-engine-not-allowed") {
                    withContext(Dispatchers.Main) {
                        listener?.onError(Kite.string.get(R.string.error_access_denied_engine_not_allowed), false, false)
                    }
                    return@launch
                }
                if (response.reason == "unauthorized") {
                    withContext(Dispatchers.Main) {
                        // The two flags go to onError as its second and third arguments.
                        // Licence-only apps give false/false. A plan change gives true/true with
                        // the listen or read message, or false/false for any other media type. An
                        // exclusive product gives true with the brand-specific library message. A
                        // customer with an app subscription gives false with that same message.
                        // Otherwise the result is true with a null message.
                        val result: Boolean
                        val planChangeError: Boolean
                        val message: String?
                        if (EnvironmentUtil.isLicenceOnlyApp) {
                            result = false
                            planChangeError = false
                            message = Kite.string.get(R.string.error_customer_dont_have_product_license)
                        } else {
                            if (ApplicationCore.shared().customer.hasPlanChange) {
                                val productMediaType = ProductHelper.getProductMediaType(product)
                                if (productMediaType == "listen") {
                                    result = true
                                    planChangeError = true
                                    message = Kite.string.get(R.string.error_user_cannot_access_product_listen)
                                } else if (productMediaType == "read") {
                                    result = true
                                    planChangeError = true
                                    message = Kite.string.get(R.string.error_user_cannot_access_product_read)
                                } else {
                                    result = false
                                    planChangeError = false
                                    message = Kite.string.get(R.string.error_customer_dont_have_product_library)
                                }
                            } else {
                                planChangeError = false
                                if (isExclusiveProduct) {
                                    result = true
                                    if (EnvironmentHelper.isBrisatia()) {
                                        message = Kite.string.get(R.string.error_customer_dont_have_product_library)
                                    } else {
                                        message = Kite.string.get(R.string.error_customer_dont_have_product_library_white_label)
                                    }
                                } else {
                                    if (CustomerHelper.hasAppSubscription()) {
                                        result = false
                                        if (EnvironmentHelper.isBrisatia()) {
                                            message = Kite.string.get(R.string.error_customer_dont_have_product_library)
                                        } else {
                                            message = Kite.string.get(R.string.error_customer_dont_have_product_library_white_label)
                                        }
                                    } else {
                                        result = true
                                        message = null
                                    }
                                }
                            }
                        }
                        listener?.onError(message, result, planChangeError)
                    }
                    return@launch
                }
                withContext(Dispatchers.Main) {
                    listener?.onError(Kite.string.get(R.string.error_generic_request), false, false)
                }
            }
        }
    }

    /**
     * Checks context and hides loading on the caller's thread before launching. The item is taken
     * only from a non-empty list. With no item, the channel is looked up with id 0 and access
     * still decides the outcome.
     */
    fun listenNews(
        context: Context?,
        newsItemList: ArrayList<NewsItem>?,
        newsItemIndex: Int,
        fullShelf: Boolean,
        listId: Long,
        showPlayer: Boolean,
        accessSource: String,
        listener: PlayerSystemServiceListenForNewsListener?
    ) {
        if (context == null) {
            return
        }
        listener?.onHideLoading()
        launch(Dispatchers.IO) {
            val newsItem = if (newsItemList != null && newsItemList.size > 0) newsItemList[newsItemIndex] else null
            val newsChannel = NewsChannelRepository.findByNewsChannelId(newsItem?.newsChannelId ?: 0)
            // Access here depends only on the customer, not on the chosen item or channel.
            val canAccess = CustomerHelper.canAccessNewsItem()
            withContext(Dispatchers.Main) {
                if (canAccess) {
                    AppEvents.onNewsArticleListen(newsItem?.newsItemId, newsItem?.title, newsChannel.name)
                    // While playing, a different item restarts with the list; the same item, or no
                    // item, starts the full shelf only when fullShelf is set, and otherwise
                    // nothing restarts. When not playing, an item starts the list and no item
                    // starts the full shelf regardless of fullShelf.
                    if (Application.instance.playerData.playerState == PlayerStateEnum.PLAYING) {
                        if (newsItem != null && newsItem.newsItemId != Application.instance.playerData.newsItemId) {
                            PlayerUtil.startForNewsList(newsItemList!!, newsItemIndex, listId)
                        } else if (fullShelf) {
                            PlayerUtil.startForNewsFullShelf(listId)
                        }
                    } else if (newsItem != null) {
                        PlayerUtil.startForNewsList(newsItemList!!, newsItemIndex, listId)
                    } else {
                        PlayerUtil.startForNewsFullShelf(listId)
                    }
                    listener?.onListen()
                    if (showPlayer) {
                        showPlayerForNewsItem(context, newsItem, fullShelf, listId, object : PlayerSystemServiceShowForNewsListener {
                            override fun getPlayerIntent(context: Context?, newsItem: NewsItem?, listId: Long): Intent? {
                                return listener?.getPlayerIntent(context, newsItem, listId)
                            }
                        })
                    }
                } else {
                    listener?.onCannotAccess()
                }
            }
        }
    }

    /**
     * Does nothing when the listener is null. Otherwise it opens the listener's intent, or a plain
     * PlayerActivity intent when that is null. fullShelf has no effect on the result.
     */
    private fun showPlayerForNewsItem(
        context: Context?,
        newsItem: NewsItem?,
        fullShelf: Boolean,
        listId: Long,
        listener: PlayerSystemServiceShowForNewsListener?
    ) {
        if (context == null) {
            return
        }
        if (listener != null) {
            listener.getPlayerIntent(context, newsItem, listId)?.let {
                context.startActivity(it)
            } ?: run {
                context.startActivity(Intent(context, PlayerActivity::class.java))
            }
        }
    }

    /**
     * Does nothing without a listener. Product and chapterIndex only reach the listener; the
     * fallback intent carries just listId.
     */
    fun showPlayer(
        context: Context?,
        product: Product?,
        chapterIndex: Int,
        listId: Long,
        listener: PlayerSystemServiceShowListener?
    ) {
        if (context == null) {
            return
        }
        if (listener != null) {
            listener.getPlayerIntent(context, product, chapterIndex, listId)?.let {
                context.startActivity(it)
            } ?: run {
                context.startActivity(PlayerActivity.newIntent(context, listId))
            }
        }
    }

    /**
     * Runs synchronously on the caller's thread. Channel id 1 bypasses the access check. While
     * playing, the player restarts at position 0 only for a positive id that differs from
     * playerData.radioChannelId, where null counts as 0; otherwise only the stored channel object
     * is replaced. Example: playing 5, a request for 5 updates the channel, while a request for 8
     * restarts.
     */
    fun listenRadio(
        context: Context?,
        radioChannel: RadioChannel,
        showPlayer: Boolean,
        listener: PlayerSystemServiceListenForRadioListener?
    ) {
        if (context == null) {
            return
        }
        listener?.onHideLoading()
        if (radioChannel.id == 1L || CustomerHelper.canAccessRadioChannel(radioChannel)) {
            if (Application.instance.playerData.playerState != PlayerStateEnum.PLAYING) {
                PlayerUtil.startForMusic(radioChannel, 0)
            } else {
                if (radioChannel.id > 0) {
                    if (radioChannel.id != (Application.instance.playerData.radioChannelId ?: 0L)) {
                        PlayerUtil.startForMusic(radioChannel, 0)
                    } else {
                        Application.instance.playerData.radioChannel = radioChannel
                    }
                } else {
                    Application.instance.playerData.radioChannel = radioChannel
                }
            }
            listener?.onListen()
            if (showPlayer) {
                showPlayerMusic(context, radioChannel, object : PlayerSystemServiceShowForRadioListener {
                    override fun getPlayerRadioIntent(context: Context?, radioChannel: RadioChannel?): Intent? {
                        return listener?.getPlayerMusicIntent(context, radioChannel)
                    }
                })
            }
        } else {
            listener?.onCannotAccess()
        }
    }

    /**
     * Does nothing without a listener. With one, radioChannel must be non-null because of the !!.
     * The fallback intent uses list id 0.
     */
    fun showPlayerMusic(
        context: Context?,
        radioChannel: RadioChannel?,
        listener: PlayerSystemServiceShowForRadioListener?
    ) {
        if (context == null) {
            return
        }
        if (listener != null) {
            listener.getPlayerRadioIntent(context, radioChannel!!)?.let {
                context.startActivity(it)
            } ?: run {
                context.startActivity(PlayerActivity.newIntent(context, 0))
            }
        }
    }
}
