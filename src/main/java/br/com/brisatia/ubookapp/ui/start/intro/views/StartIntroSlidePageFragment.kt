/*
 * Builds one intro slide page as a Compose view. newInstance stores a title, a subtitle and a
 * background drawable in the fragment arguments. onCreateView reads them back, finds the current
 * marketplace's icon and title resources by name, and decides which buttons to show. It then hands
 * everything to StartScreenContent, drawn over ScreenBackgroundImages. The fields are all set
 * before setContent runs, so the composition sees the final values.
 */
package br.com.brisatia.ubookapp.ui.start.intro.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.DrawableRes
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment

import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.ui.start.intro.composables.ScreenBackgroundImages
import br.com.brisatia.ubookapp.ui.start.intro.composables.StartScreenContent
import br.com.brisatia.ubookapp.utils.AppUtil

import com.google.accompanist.appcompattheme.AppCompatTheme
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.Marketplace
import com.brisatia.helper.EnvironmentHelper

class StartIntroSlidePageFragment: Fragment() {

    private var titleText: String? = null
    private var subtitle: String? = null
    @DrawableRes
    private var backgroundImage: Int = 0
    private var onClickSignup: () -> Unit = {}
    private var onClickLogin: () -> Unit = {}
    private var onClickMarketplace: () -> Unit = {}
    private var signupVisibility: Boolean = false
    private var marketplaceVisibility: Boolean = false
    private var isBrisatiaKids: Boolean = false

    companion object {
        /**
         * The keys "title", "subtitle" and "background" must match the ones onCreateView reads, or
         * the page falls back to empty text and 0.
         */
        fun newInstance(title: String, subtitle: String, @DrawableRes background: Int): StartIntroSlidePageFragment {
            val bundle = Bundle().apply {
                putString("title", title)
                putString("subtitle", subtitle)
                putInt("background", background)
            }
            return StartIntroSlidePageFragment().apply {
                arguments = bundle
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // orEmpty keeps both texts non-null even without arguments, which is what lets the !!
        // calls in setContent hold.
        titleText = arguments?.getString("title").orEmpty()
        subtitle = arguments?.getString("subtitle").orEmpty()
        // With no arguments the elvis gives 0, and Bundle.getInt also returns 0 for a missing key.
        backgroundImage = arguments?.getInt("background") ?: 0

        // Each click handler passes the fragment's context as it is at click time to an AppUtil
        // navigation helper.
        onClickSignup = {
            AppUtil.goToHomeSignUpActivity(context)
        }
        onClickLogin = {
            AppUtil.goToHomeLoginActivity(context)
        }
        onClickMarketplace = {
            AppUtil.goToMarketplaceListActivity(context)
        }

        // The drawable name is built from the marketplace's imageResource, so a value "x" looks up
        // "ic_marketplace_x"; getIdentifier returns 0 when no such resource exists.
        val marketplaceIcon = Application.getInstance().resources.getIdentifier(
            "ic_marketplace_${ApplicationCore.shared().marketplace.imageResource}",
            "drawable", Application.getInstance().packageName
        )

        // Same lookup for a string resource named after the marketplace title; it yields 0 if none
        // matches.
        val marketplaceTitle = Application.getInstance().resources.getIdentifier(
            "marketplace_title_${ApplicationCore.shared().marketplace.title}",
            "string", Application.getInstance().packageName
        )

        signupVisibility = ApplicationCore.shared().marketplace.hasSignup

        val marketplaceList: ArrayList<Marketplace> = ApplicationCore.shared().marketplaceList
        // The marketplace chooser shows only with two or more marketplaces: a list of size 1 hides
        // it.
        marketplaceVisibility = marketplaceList.size > 1

        isBrisatiaKids = EnvironmentHelper.isBrisatiaKids()

        return ComposeView(requireContext()).apply {
            setContent {
                AppCompatTheme {
                    ScreenBackgroundImages(backgroundImage)
                    StartScreenContent(
                        title = titleText!!,
                        subtitle = subtitle!!,
                        marketplaceTitleId = marketplaceTitle,
                        marketplaceIcon = marketplaceIcon,
                        signupButtonIsVisible = signupVisibility,
                        marketplaceIsVisible = marketplaceVisibility,
                        isBrisatiaKids = isBrisatiaKids,
                        onClickSignup = onClickSignup,
                        onClickLogin = onClickLogin,
                        onClickMarketplace = onClickMarketplace
                    )
                }
            }
        }
    }

}
