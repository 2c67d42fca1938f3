/*
 * Loads radio categories and a featured channel from RadioSystemService and exposes them, along
 * with a load status, as state flows. onLoadNewData first publishes LOAD_START and fetches on the
 * IO dispatcher. It then switches to Main to publish either the data followed by LOAD_SUCCESS, or
 * LOAD_ERROR with the response, and records remoteDataLoadState. openSubcategory and
 * openFeaturedChannel read the latest flow values, so they do nothing until a successful load has
 * filled them.
 */
package br.com.brisatia.ubookapp.ui.radio.categorylist.viewmodels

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
import com.brisatia.domain.RadioCategory
import com.brisatia.domain.RadioChannel
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.systemservice.RadioSystemService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

class RadioCategoryListViewModel: BaseViewModel() {

    /**
     * Null means no successful load yet. These flows are written only on success, so a failed
     * reload keeps the earlier values.
     */
    val categoryList: MutableStateFlow<ArrayList<RadioCategory>?> by lazy { MutableStateFlow(null) }
    val featuredChannel: MutableStateFlow<RadioChannel?> by lazy { MutableStateFlow(null) }

    val data: MutableStateFlow<RadioCategoryListData?> by lazy { MutableStateFlow(null) }

    /**
     * Always returns true, so fresh data is requested every time the base class asks.
     */
    override fun needLoadNewData(): Boolean {
        return true
    }

    override fun onLoadNewData() {
        super.onLoadNewData()

        data.value = RadioCategoryListData(ViewModelDataStatusEnum.LOAD_START)

        launch(Dispatchers.IO) {
            val result = RadioSystemService.getCategories()

            // The flows and the load state are written only on the main thread.
            withContext(Dispatchers.Main) {
                if (result.response.success) {
                    // The data is assigned before LOAD_SUCCESS, so collectors that react to
                    // success already see the new categories and channel.
                    categoryList.value = result.categories
                    featuredChannel.value = result.featuredChannel

                    data.value = RadioCategoryListData(ViewModelDataStatusEnum.LOAD_SUCCESS)

                    remoteDataLoadState = LoadStateEnum.LOADED
                } else {
                    data.value = RadioCategoryListData(ViewModelDataStatusEnum.LOAD_ERROR, result.response)

                    // NOT_LOADED records that the remote data is still missing.
                    remoteDataLoadState = LoadStateEnum.NOT_LOADED
                }
            }
        }
    }

    /**
     * position must index categoryList, which holds only when the adapter shows this same list.
     */
    fun openSubcategory(context: Context, position: Int) {
        categoryList.value?.apply {
            AppUtil.openRadioCategoryDetail(context, get(position))
        }
    }

    fun openFeaturedChannel(context: Context) {
        featuredChannel.value?.let {
            // The callbacks below show and hide the progress dialog and report errors in a dialog
            // titled with R.string.dialog_title.
            PlayerSystemService.listenRadio(context, it, true, object : PlayerSystemServiceListenForRadioListener {
                override fun onListen() {

                }

                override fun onError(message: String) {
                    UIUtil.hideProgressDialog()
                    UIUtil.showErrorDialog(context, Kite.string.get(R.string.dialog_title), message)
                }

                override fun onShowLoading() {
                    UIUtil.showProgressDialog(context)
                }

                override fun onHideLoading() {
                    UIUtil.hideProgressDialog()
                }

                override fun onCannotAccess() {
                    UIUtil.hideProgressDialog()

                    // When access is refused, the progress dialog is closed and the subscription
                    // screen opens with the music-block reference action and the music screen
                    // reference.
                    AppUtil.goToSubscription(context, null, ReferenceAction("music-block", "pricing-page"), ReferenceScreen("music", "Music"))
                }

                override fun getPlayerMusicIntent(context: Context?, radioChannel: RadioChannel?): Intent? {
                    return null
                }
            })
        }
    }

}
