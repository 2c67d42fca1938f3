/*
 * Shows the marketplace list as a Compose screen and, when a marketplace is chosen, makes it the
 * app's marketplace and opens the home screen. The view model is built through the app's factory.
 * The click handler acts on whatever value the view model's marketplace flow holds at click time.
 * Visibility changes reported by the base fragment are passed on to the view model.
 */
package br.com.brisatia.ubookapp.ui.start.marketplace.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels

import br.com.brisatia.ubookapp.extensions.getViewModelFactory
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.start.marketplace.composables.ScreenMarketplace
import br.com.brisatia.ubookapp.ui.start.marketplace.viewmodels.StartMarketplaceViewModel
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil

import com.google.accompanist.appcompattheme.AppCompatTheme
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.Marketplace
import com.brisatia.helper.SharedDataHelper

import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class MarketplaceListFragment : BaseFragment() {

    private val viewModel: StartMarketplaceViewModel by viewModels<StartMarketplaceViewModel> {
        this@MarketplaceListFragment.getViewModelFactory()
    }

    private lateinit var marketplace: StateFlow<Marketplace?>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Assigned before setContent, because the click lambda below reads it. A click made before
        // any marketplace is held passes null, which is ignored.
        marketplace = viewModel.marketplace.asStateFlow()
        return ComposeView(requireContext()).apply {
            setContent {
                AppCompatTheme {
                    ScreenMarketplace(
                        viewModel = viewModel,
                        onClickMarketplace = {
                            onMarketplaceSelected(marketplace.value)
                        },
                        onBackPressed = {
                            activity?.onBackPressed()
                        }
                    )
                }
            }
        }
    }

    override fun onFragmentVisible() {
        super.onFragmentVisible()
        viewModel.onFragmentVisible()
    }

    override fun onFragmentNotVisible() {
        super.onFragmentNotVisible()
        viewModel.onFragmentNotVisible()
    }

    /**
     * A null pick does nothing. Otherwise the choice is saved, the home screen is started, and
     * this activity finishes so it is not left behind the home screen.
     */
    private fun onMarketplaceSelected(marketplace: Marketplace?) {
        marketplace?.let {
            // Must run before the assignment below, because it reads the current marketplace's id
            // as the old one.
            AppEvents.onSwitchedMarketplace(
                ApplicationCore.shared().marketplace.marketplaceId, it.marketplaceId
            )
            ApplicationCore.shared().marketplace = it
            SharedDataHelper.storeMarketplace()
            AppUtil.goToHomeActivity(activity)
            activity?.finish()
        }
    }

    override fun getScreenNameForAnalytics(): String {
        return "Marketplaces"
    }

    companion object {

        fun newInstance(): MarketplaceListFragment {
            return MarketplaceListFragment()
        }
    }
}
