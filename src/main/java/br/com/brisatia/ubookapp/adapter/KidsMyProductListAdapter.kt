/*
 * Gives MyProductListAdapter a kids look without changing its data: it swaps in kids download
 * icons and cover size multipliers through property overrides, tints the progress bars white, and
 * collapses hidden action controls after the base binding. Item binding stays in the base class,
 * and this class only adjusts the result afterwards.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View

import br.com.brisatia.ubookapp.R

import com.cioccarellia.kite.Kite
import com.brisatia.domain.MyProduct

import java.util.ArrayList

class KidsMyProductListAdapter(context: Context?, myProductList: ArrayList<MyProduct>?, layoutForItem: Int, listId: Long): MyProductListAdapter(context, myProductList, layoutForItem, listId) {

    private val _productDownloadUncheckedIconRes = R.drawable.kids_ic_download
    private val _productDownloadCheckedIconRes = R.drawable.kids_ic_download_success
    /**
     * Cover multipliers are 1.5 for regular products and 1.0 for podcasts, returned by the
     * overrides below in place of the base values.
     */
    private val _coverImageMultiplier: Double = 1.5
    private val _coverImageMultiplierForPodcast: Double = 1.0

    override val productDownloadUncheckedIconRes: Int get() {
        return _productDownloadUncheckedIconRes
    }

    override val productDownloadCheckedIconRes: Int get() {
        return _productDownloadCheckedIconRes
    }

    override val coverImageMultiplier: Double get() {
        return _coverImageMultiplier
    }

    override val coverImageMultiplierForPodcast: Double get() {
        return _coverImageMultiplierForPodcast
    }

    /**
     * SRC_IN keeps each drawable's shape and alpha but paints it white; a missing bar or drawable
     * is skipped.
     */
    override fun setupTheme(holder: ViewHolder, downloaded: Boolean) {
        if (holder.pbDownloadProgress?.progressDrawable != null) {
            holder.pbDownloadProgress?.progressDrawable?.setColorFilter(
                PorterDuffColorFilter(
                    Kite.color[R.color.white],
                    PorterDuff.Mode.SRC_IN
                )
            )
        }

        if (holder.pbProcess?.indeterminateDrawable != null) {
            holder.pbProcess?.indeterminateDrawable?.setColorFilter(
                PorterDuffColorFilter(
                    Kite.color[R.color.white],
                    PorterDuff.Mode.SRC_IN
                )
            )
        }
    }

    /**
     * Must run after super, which sets the control visibilities; turning INVISIBLE into GONE here
     * removes the space those controls would still hold, while visible controls are left as bound.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        if (holder.btDownload != null && holder.btDownload?.visibility == View.INVISIBLE) {
            holder.btDownload?.visibility = View.GONE
        }

        if (holder.btCancel != null && holder.btCancel?.visibility == View.INVISIBLE) {
            holder.btCancel?.visibility = View.GONE
        }

        if (holder.pbProcess != null && holder.pbProcess?.visibility == View.INVISIBLE) {
            holder.pbProcess?.visibility = View.GONE
        }

        if (holder.btDelete != null && holder.btDelete?.visibility == View.INVISIBLE) {
            holder.btDelete?.visibility = View.GONE
        }
    }
}
