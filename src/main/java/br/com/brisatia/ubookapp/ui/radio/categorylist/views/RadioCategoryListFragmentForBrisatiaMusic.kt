/*
 * Variant of the radio category list that reuses the base setup and then changes the toolbar. It
 * hides the logo, shows a tinted account button that opens the account screen, and clears the
 * title.
 */
package br.com.brisatia.ubookapp.ui.radio.categorylist.views

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.utils.AppUtil
import com.cioccarellia.kite.Kite

class RadioCategoryListFragmentForBrisatiaMusic : RadioCategoryListFragment() {
    companion object {

        fun newInstance(): RadioCategoryListFragmentForBrisatiaMusic {
            return RadioCategoryListFragmentForBrisatiaMusic()
        }
    }

    // Override
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Logo icon
        ivLogo?.visibility = View.GONE

        // Account icon
        val btAccountLeft = view.findViewById<ImageButton>(R.id.btAccountLeft)
        btAccountLeft?.visibility = View.VISIBLE
        // The tint is the current theme's toolbar icon color, resolved through Kite.
        btAccountLeft?.setColorFilter(Kite.color[Application.instance.appData.currentTheme.toolbarIconColor])
        btAccountLeft?.setOnClickListener {
            AppUtil.goToAccountActivity(activity)
        }

        // Runs after the base call to setupToolbar(R.string.title_radio), so the empty title
        // replaces the radio title.
        setupToolbar("")
    }
}
