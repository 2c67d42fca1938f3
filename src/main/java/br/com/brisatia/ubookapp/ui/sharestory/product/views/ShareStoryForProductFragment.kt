/*
 * Shows a Compose share screen for one product and turns the view model's sharing state into a
 * progress dialog, an analytics event, error dialogs and the launch of an outside app. The
 * arguments from newInstance are copied into the view model in onGetArguments. Share presses are
 * passed to the view model, whose sharingData flow is collected once the view exists and handled
 * by updateSharingData. Changes in whether the fragment is visible are also passed on to the view
 * model.
 */
package br.com.brisatia.ubookapp.ui.sharestory.product.views

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import br.com.brisatia.ubookapp.enums.ShareSocialNetwork
import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.extensions.viewModelFactory
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.sharestory.product.composables.ScreenShareStoryForProduct
import br.com.brisatia.ubookapp.ui.sharestory.product.viewmodels.ShareStoryForProductSharingData
import br.com.brisatia.ubookapp.ui.sharestory.product.viewmodels.ShareStoryForProductViewModel
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.UIUtil
import com.cioccarellia.kite.Kite
import com.google.accompanist.appcompattheme.AppCompatTheme
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceProduct
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class ShareStoryForProductFragment : BaseFragment() {

    override fun getScreenNameForAnalytics() = "Share Story"

    override fun getScreenTypeForAnalytics() = "share-story-for-product"

    private val viewModel: ShareStoryForProductViewModel by viewModels { viewModelFactory }

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)

        val product = if (Build.VERSION.SDK_INT >= 33) {
            arguments.getParcelable("product", Product::class.java)
        } else {
            arguments.getParcelable<Parcelable>("product") as? Product
        }
        // A missing or mistyped argument leaves the view model's current product as it is instead
        // of clearing it; the network below works the same way.
        product?.let { product ->
            viewModel.product = product
        }
        val network = if (Build.VERSION.SDK_INT >= 33) {
            arguments.getSerializable("social-network", ShareSocialNetwork::class.java)
        } else {
            arguments.getSerializable("social-network") as? ShareSocialNetwork
        }
        network?.let { socialNetwork ->
            viewModel.socialNetwork = socialNetwork
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                AppCompatTheme {
                    // The screen reads its state from the view model, share presses go back to it,
                    // and back presses are handled by the host activity.
                    ScreenShareStoryForProduct(
                        viewModel,
                        onSharePressed = { item ->
                            viewModel.onSharePressed(item)
                        },
                        onBackPressed = {
                            activity?.onBackPressed()
                        },
                    )
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Collection starts here rather than earlier because viewLifecycleOwner only exists once
        // onCreateView has returned a view.
        initObservers()
    }

    override fun onFragmentVisible() {
        super.onFragmentVisible()
        viewModel.onFragmentVisible()
    }

    override fun onFragmentNotVisible() {
        super.onFragmentNotVisible()
        viewModel.onFragmentNotVisible()
    }

    private fun initObservers() {
        // Collection runs in the view's lifecycleScope, so it stops when the view is destroyed.
        viewModel.sharingData.onEach {
            updateSharingData(it)
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun updateSharingData(sharingData: ShareStoryForProductSharingData) {
        when (sharingData.status) {
            // The dialog shown at LOAD_START is hidden by both the success branch and the error
            // branch.
            ViewModelDataStatusEnum.LOAD_START -> {
                UIUtil.showProgressDialog(requireContext())
            }

            ViewModelDataStatusEnum.LOAD_SUCCESS -> {
                // Gives the analytics label for the chosen network; any other value is sent as an
                // empty string.
                val network = when (viewModel.socialNetwork) {
                    ShareSocialNetwork.FACEBOOK -> "facebook"
                    ShareSocialNetwork.INSTAGRAM -> "instagram"
                    else -> ""
                }
                // The completion event is logged before the check for an installed app, so it is
                // sent even when the share cannot be launched.
                AppEvents.onStoriesShareComplete(
                    ReferenceProduct(
                        viewModel.product.catalogId,
                        viewModel.product.catalogType,
                        viewModel.product.title,
                        viewModel.product.analyticsCategoryName,
                        viewModel.product.analyticsSubcategoryName,
                    ),
                    network,
                    "product",
                    sharingData.storiesBackground ?: ""
                )

                UIUtil.hideProgressDialog()

                // A success with no intent only logs the event and hides the dialog.
                sharingData.intent?.let { intent ->
                    val hasApp = activity?.run {
                        packageManager?.resolveActivity(intent, 0)
                    } != null
                    if (hasApp) {
                        // The request goes through the activity with request code 0, so any result
                        // is delivered to the activity and not to this fragment.
                        activity?.startActivityForResult(intent, 0)
                    } else {
                        UIUtil.showErrorDialog(
                            this.requireContext(),
                            Kite.string[br.com.brisatia.ubookapp.R.string.dialog_title],
                            Kite.string[br.com.brisatia.ubookapp.R.string.error_generic_external_application_is_not_installed]
                        )
                    }
                }
            }

            // Hides the progress dialog, then shows the view model's error message under the
            // generic dialog title.
            ViewModelDataStatusEnum.LOAD_ERROR -> {
                UIUtil.hideProgressDialog()

                UIUtil.showErrorDialog(
                    this.requireContext(),
                    Kite.string[br.com.brisatia.ubookapp.R.string.dialog_title],
                    sharingData.errorMessage
                )
            }

            else -> {
            }
        }
    }

    companion object {
        /**
         * Stores the values under the same keys that onGetArguments reads, so renaming a key here
         * means changing it there as well.
         */
        fun newInstance(
            socialNetwork: ShareSocialNetwork,
            product: Product
        ): ShareStoryForProductFragment {
            val fragment = ShareStoryForProductFragment()
            val bundle = Bundle()
            bundle.putSerializable("social-network", socialNetwork)
            bundle.putParcelable("product", product)
            fragment.arguments = bundle
            return fragment
        }
    }
}
