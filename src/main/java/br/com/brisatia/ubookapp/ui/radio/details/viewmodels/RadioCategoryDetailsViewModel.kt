/*
 * Loads the radio channels of one category in the background and publishes them, with the load
 * status, through state flows that a screen can observe. The category id must be set before a load
 * starts, since the load reads it and it is 0 until set. A load moves the status to LOAD_START,
 * then to LOAD_SUCCESS or LOAD_ERROR, and replaces the channel list only on success, so a failed
 * reload leaves the previous channels in place. openPlayer then plays a channel chosen by list
 * position and turns the player service's callbacks into progress and error dialogs or a
 * subscription screen.
 */
package br.com.brisatia.ubookapp.ui.radio.details.viewmodels

import android.content.Context
import android.content.Intent

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.ui.base.viewmodels.BaseViewModel
import br.com.brisatia.ubookapp.ui.radio.player.interfaces.PlayerSystemServiceListenForRadioListener
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product
import com.brisatia.domain.RadioChannel
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.systemservice.RadioSystemService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

class RadioCategoryDetailsViewModel : BaseViewModel() {
    private var categoryId: Long = 0

    /**
     * Can be written only inside this class.
     */
    var refScreen: ReferenceScreen? = null
        private set

    /**
     * Null until a load succeeds; lazy, so the flow is created on first access.
     */
    val channelList by lazy { MutableStateFlow<ArrayList<RadioChannel>?>(null) }
    val productList by lazy { MutableStateFlow<ArrayList<Product>?>(null) }

    val data by lazy { MutableStateFlow<RadioCategoryDetailsData?>(null) }

    /**
     * Always reports that new data is needed.
     */
    override fun needLoadNewData() : Boolean {
        return true
    }

    override fun onLoadNewData() {
        super.onLoadNewData()

        // Set on the calling thread before the background work starts, so observers can show
        // loading straight away.
        data.value = RadioCategoryDetailsData(ViewModelDataStatusEnum.LOAD_START)

        // The channel request runs on the IO dispatcher, off the main thread.
        launch(Dispatchers.IO) {
            val responseTemp = RadioSystemService.getChannelsByCategory(categoryId)

            // On failure LOAD_ERROR carries the response, so observers can show its message.
            if (responseTemp.response.success) {
                // Flows are written on Main, channels first, so an observer reacting to
                // LOAD_SUCCESS already finds the new list.
                withContext(Dispatchers.Main) {
                    channelList.value = responseTemp.channels
                    data.value = RadioCategoryDetailsData(ViewModelDataStatusEnum.LOAD_SUCCESS, responseTemp.response)
                }
            } else {
                withContext(Dispatchers.Main) {
                    data.value = RadioCategoryDetailsData(ViewModelDataStatusEnum.LOAD_ERROR, responseTemp.response)
                }
            }
        }
    }

    fun openPlayer(context: Context, position: Int) {
        // Does nothing if no channels have loaded; position must be a valid index into the loaded
        // list.
        channelList.value?.let {
            PlayerSystemService.listenRadio(context, it[position], true, object :
                PlayerSystemServiceListenForRadioListener {
                override fun onError(message: String) {
                    // The progress dialog is hidden first so it does not remain under the error
                    // dialog.
                    UIUtil.hideProgressDialog()
                    UIUtil.showErrorDialog(
                        context, Kite.string.get(    R.string.dialog_title), message)
                }

                override fun onShowLoading() {
                    UIUtil.showProgressDialog(context)
                }

                override fun onHideLoading() {
                    UIUtil.hideProgressDialog()
                }

                // When access is refused, the user is sent to subscription, and the referring
                // screen names the chosen channel's title.
                override fun onCannotAccess() {
                    UIUtil.hideProgressDialog()

                    AppUtil.goToSubscription(
                        context,
                        null,
                        ReferenceAction(
                            "music-block",
                            "pricing-page"),

                        ReferenceScreen(
                            "music-playlist",
                            "Music (${it[position].title})"))
                }

                // Nothing extra is done once listening starts.
                override fun onListen() {
                }

                override fun getPlayerMusicIntent(
                    context: Context?,
                    radioChannel: RadioChannel?
                ): Intent? {
                    // Supplies no intent for radio playback.
                    return null
                }
            })
        }
    }

    fun getCategoryId(): Long {
        return categoryId
    }

    /**
     * Must be called before onLoadNewData; otherwise the load asks for category 0.
     */
    fun setCategoryId(categoryId: Long) {
        this.categoryId = categoryId
    }
}
