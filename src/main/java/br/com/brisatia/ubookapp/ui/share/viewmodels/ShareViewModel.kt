/*
 * Holds the product being shared and the fixed menu of share targets for the share sheet. Loading
 * builds four entries in display order (copy link, Instagram, Facebook and others), publishes them
 * through listData and marks the remote load state as loaded.
 */
package br.com.brisatia.ubookapp.ui.share.viewmodels

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.model.ShareItem
import br.com.brisatia.ubookapp.ui.base.viewmodels.BaseViewModel
import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product
import com.brisatia.enumerator.LoadStateEnum
import kotlinx.coroutines.flow.MutableStateFlow

class ShareViewModel : BaseViewModel() {
    /**
     * Starts as null until onLoadNewData runs, so observers can tell a menu that is not built yet
     * from a built one.
     */
    val listData: MutableStateFlow<ArrayList<ShareItem>?> by lazy {
        MutableStateFlow(null)
    }

    lateinit var product: Product

    /**
     * Always answers true, whatever state this view model holds.
     */
    override fun needLoadNewData(): Boolean {
        return true
    }

    override fun onLoadNewData() {
        super.onLoadNewData()

        val shareItems = arrayListOf<ShareItem>()
        shareItems.add(ShareItem(ShareItem.ShareItemType.COPY, Kite.string[R.string.share_item_copy], R.drawable.share_item_copy_link))
        shareItems.add(ShareItem(ShareItem.ShareItemType.INSTAGRAM, Kite.string[R.string.share_item_instagram], R.drawable.share_item_instagram))
        shareItems.add(ShareItem(ShareItem.ShareItemType.FACEBOOK, Kite.string[R.string.share_item_facebook], R.drawable.share_item_facebook))
        shareItems.add(ShareItem(ShareItem.ShareItemType.OTHERS, Kite.string[R.string.share_item_others], R.drawable.share_item_others))

        listData.value = shareItems

        remoteDataLoadState = LoadStateEnum.LOADED
    }
}
