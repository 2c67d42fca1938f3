/*
 * Hosts the settings screen: it sets the toolbar title and back button, then places the settings
 * fragment chosen for the build environment into the settingsView container.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.com.brisatia.ubookapp.R

import com.brisatia.helper.EnvironmentHelper

class MainSettingsFragment : BaseFragment() {
    companion object {
        fun newInstance() = MainSettingsFragment()
    }

    override fun getFragmentLayout() = R.layout.fragment_main_settings

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Delegates unchanged to the base class, which inflates the layout.
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(R.string.subCategory_title)
        showToolbarBackButton(true)
        setContentFragment()
    }

    /**
     * Uses replace, so a recreated view swaps the fragment in the container instead of stacking a
     * second one. BrisatiaMusic gets its own settings fragment, and every other environment gets
     * SettingsFragment.
     */
    private fun setContentFragment() {
        if (EnvironmentHelper.isBrisatiaMusic()) {
            childFragmentManager.beginTransaction().replace(
                R.id.settingsView,
                SettingsFragmentForBrisatiaMusic.newInstance()
            ).commit()
        } else {
            childFragmentManager.beginTransaction().replace(
                R.id.settingsView,
                SettingsFragment.newInstance()
            ).commit()
        }
    }

    /**
     * Fixed screen name reported to analytics, the same in every environment.
     */
    override fun getScreenNameForAnalytics(): String {
        return "Configurações"
    }
}
