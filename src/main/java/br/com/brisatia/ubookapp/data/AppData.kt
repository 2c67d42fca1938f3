/*
 * Holds app-wide mutable state in plain properties with no synchronization: device and lifecycle
 * flags, theme selection, reader settings, shared dialogs, image size lists, referral data, a
 * shared video player and remote load states. Callers read and write the fields directly. Nullable
 * fields start null, and the flags start at fixed defaults.
 */
package br.com.brisatia.ubookapp.data

import br.com.brisatia.ubookapp.dialog.CustomDialog
import br.com.brisatia.ubookapp.model.ReaderSettings
import br.com.brisatia.ubookapp.systemservice.AndroidExternalProductSystemService
import br.com.brisatia.ubookapp.theme.BaseTheme
import br.com.brisatia.ubookapp.ui.dialog.RatingDialog
import com.google.android.exoplayer2.ExoPlayer
import com.brisatia.domain.ImageSize
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceUtm
import com.brisatia.enumerator.LoadStateEnum

class AppData {
    var isTablet: Boolean = false
    var isAppInBackground = false

    var isAllServicesStarted: Boolean = false

    /**
     * Must be assigned before it is first read, as must themeList; reading either one earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var currentTheme: BaseTheme
    lateinit var themeList: List<BaseTheme>

    var readerSettings: ReaderSettings? = null

    var ratingDialog: RatingDialog? = null
    var isChangedToOtherActivityFromMain = false

    var isUpgradeRequestShowed = false
    var rectangularImageSizeList: List<ImageSize>? = null
    var newsRectangularImageSizeList: List<ImageSize>? = null
    var squareImageSizeList: List<ImageSize>? = null
    var referenceUtm: ReferenceUtm? = null
    var referenceAction: ReferenceAction? = null
    var isInAppEventOnOpenExecuted = false

    var videoPlayerIsSet = false
    /**
     * Stays null until it is assigned. videoPlayerIsSet and videoPlayerIsMuted are separate flags,
     * and muted starts true.
     */
    var videoPlayer: ExoPlayer? = null
    var videoPlayerIsMuted = true

    var isCurrentNetworkChoiceAsWifi = false
    var isCurrentAutoPlayOnlyOnWifi = false

    var progressDialog: CustomDialog.CustomProgressDialog? = null

    /**
     * Both load states start as NOT_LOADED, and isForceRefreshMyProducts starts true.
     */
    var myProductListRemoteDataLoadState = LoadStateEnum.NOT_LOADED
    var kidsMyProductListRemoteDataLoadState = LoadStateEnum.NOT_LOADED
    var isForceRefreshMyProducts = true

    var hasRadioNowPlaying = true
    var externalProductSystemService: AndroidExternalProductSystemService =
        AndroidExternalProductSystemService()
}
