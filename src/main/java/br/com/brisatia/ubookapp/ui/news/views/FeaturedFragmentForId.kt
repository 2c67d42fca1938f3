/*
 * Shows a featured page for one layout id. newInstance stores the id in the arguments, and
 * onGetArguments reads it back into pageLayoutId. getFeaturedData uses it as the key for the
 * layout's remote-config JSON and resolves that JSON through FeaturedSystemService into a
 * FeaturedDataResponseItem. setToolbarLayout then either makes the toolbar transparent for overlay
 * headers, or shows the title and pushes the content below the toolbar.
 */
package br.com.brisatia.ubookapp.ui.news.views

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.model.FeaturedDataResponseItem
import br.com.brisatia.ubookapp.ui.fragment.BaseFeaturedFragment
import br.com.brisatia.ubookapp.utils.FirebaseRemoteConfigUtil

import com.cioccarellia.kite.Kite
import com.brisatia.systemservice.FeaturedSystemService

class FeaturedFragmentForId : BaseFeaturedFragment() {

    /**
     * Stays 0 if the arguments lack the key, since Bundle.getLong returns 0 for a missing key.
     */
    var pageLayoutId: Long = 0

    override fun getFragmentLayout() = R.layout.fragment_featured_for_id

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)

        pageLayoutId = arguments.getLong("pageLayoutId")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Starts with an empty toolbar title. setToolbarLayout fills tvTitle for non-overlay
        // headers.
        setupToolbar("")

        showToolbarBackButton(true)

        setHasOptionsMenu(true)
    }

    override fun getFeaturedData(): FeaturedDataResponseItem {
        // The remote-config key is the layout id as decimal text, so 42 becomes "42".
        val configJsonDataString =
            FirebaseRemoteConfigUtil.getCurrentRemoteConfigForLayout(pageLayoutId.toString())

        val layoutData = FeaturedSystemService.getDataById(pageLayoutId, configJsonDataString)

        // Copies only response, list, title and headerBehavior into the item returned to the base
        // fragment.
        return FeaturedDataResponseItem(
            layoutData.response,
            layoutData.list,
            layoutData.title,
            layoutData.headerBehavior
        )
    }

    override fun setToolbarLayout(headerBehavior: String, title: String?) {
        // Only the exact string "overlay" keeps the toolbar transparent over the content. Any
        // other value, including an empty one, takes the else branch.
        if (headerBehavior == "overlay") {
            getToolbar()?.setBackgroundColor(Kite.color[R.color.transparent])

        } else {

            // A null title shows as empty text.
            view?.findViewById<TextView>(R.id.tvTitle)?.text = title ?: ""

            val shadowLayout = view?.findViewById<RelativeLayout>(R.id.shadowEffectLayout)
            shadowLayout?.visibility = View.GONE

            val toolbar = view?.findViewById<Toolbar>(R.id.toolbar)

            val toolbarParam = toolbar?.layoutParams

            val layout = view?.findViewById<RelativeLayout>(R.id.contentView)
            // contentView's params are cast to RelativeLayout.LayoutParams, so its parent must be
            // a RelativeLayout.
            val paramsLayout = layout?.layoutParams as RelativeLayout.LayoutParams

            // The top margin equals the toolbar's height so the content starts below it; a
            // 56-pixel toolbar gives a 56-pixel top margin. With no toolbar params, the margins
            // stay as they were.
            if (toolbarParam != null) {
                paramsLayout.setMargins(
                    0,
                    toolbarParam.height,
                    0,
                    0
                )
            }

            // Assigning layoutParams again makes the view apply the changed margin.
            layout.layoutParams = paramsLayout

        }
    }

    companion object {
        fun newInstance(pageLayoutId: Long): FeaturedFragmentForId {
            return FeaturedFragmentForId().apply {
                arguments = Bundle().apply {
                    putLong("pageLayoutId", pageLayoutId)
                }
            }
        }
    }

}
