/*
 * Builds the icon view for one tab of the kids featured screen, reusing the tab pages of
 * FeaturedFragmentTabsAdapter. getTabView inflates kids_custom_tab, picks a drawable by tab
 * position, selection state and the current marketplace's imageResourceByLanguage suffix, then
 * pins the image to one side of its RelativeLayout parent. The caller passes the currently
 * selected position, so each selection change needs a fresh call per tab to swap the on and off
 * icons.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application

import com.brisatia.core.ApplicationCore
import com.brisatia.domain.Marketplace

class KidsFeaturedFragmentTabsAdapter(fragment: Fragment) : FeaturedFragmentTabsAdapter(fragment) {
    fun getTabView(context: Context, position: Int, selectedTabPosition: Int): View {
        val v: View = LayoutInflater.from(context).inflate(R.layout.kids_custom_tab, null)
        val imageTabCustom = v.findViewById<View>(R.id.tabImage) as ImageView

        val marketplace: Marketplace = ApplicationCore.shared().marketplace
        val resources: Resources = Application.getInstance().getResources();
        val idResource: Int
        // Position 0 is the listen tab and every other position is the read tab; for example
        // position 1 with selectedTabPosition 0 looks up "kids_read_off_" plus the suffix.
        if (position == 0) {
            idResource = if (position == selectedTabPosition) {
                resources.getIdentifier("kids_listen_on_" + marketplace.imageResourceByLanguage, "drawable", Application.getInstance().packageName)
            } else {
                resources.getIdentifier("kids_listen_off_" + marketplace.imageResourceByLanguage, "drawable", Application.getInstance().packageName)
            }
        } else {
            idResource = if (position == selectedTabPosition) {
                resources.getIdentifier("kids_read_on_" + marketplace.imageResourceByLanguage, "drawable", Application.getInstance().packageName)
            } else {
                resources.getIdentifier("kids_read_off_" + marketplace.imageResourceByLanguage, "drawable", Application.getInstance().packageName)
            }
        }

        imageTabCustom.setImageResource(idResource)

        //Aligns the item to right or left
        val params = imageTabCustom.layoutParams as RelativeLayout.LayoutParams
        // Tab 0 hugs the right edge of its cell and every other tab hugs the left edge.
        if (position == 0) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        }

        imageTabCustom.layoutParams = params
        return v
    }
}
