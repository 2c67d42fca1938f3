/*
 * Shows a bottom sheet of share options for one product and carries out the option the user taps.
 * newInstance stores the product in the arguments. onCreateView reads it back into the view model,
 * sets the sheet's height and dragging, and hosts the Compose screen, which reports taps back to
 * onItemSelected. Copy puts the product's share URL on the clipboard. Instagram and Facebook log a
 * stories event and open the story-sharing activity, and others hands off to the generic share
 * helper.
 */
package br.com.brisatia.ubookapp.ui.share.views

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.ShareSocialNetwork
import br.com.brisatia.ubookapp.extensions.viewModelFactory
import br.com.brisatia.ubookapp.model.ShareItem
import br.com.brisatia.ubookapp.ui.share.composables.ScreenShare
import br.com.brisatia.ubookapp.ui.share.viewmodels.ShareViewModel
import br.com.brisatia.ubookapp.ui.sharestory.product.views.ShareStoryForProductActivity
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceProduct
import com.brisatia.util.Logger

class ShareFragment : BottomSheetDialogFragment() {
    /**
     * Built through viewModelFactory and scoped to this fragment, so the product set in
     * onCreateView is the one onItemSelected later reads.
     */
    private val viewModel: ShareViewModel by viewModels { viewModelFactory }
    /**
     * Lazy because it needs the dialog, which DialogFragment builds before onCreateView, where
     * this is first used.
     */
    private val behavior: BottomSheetBehavior<FrameLayout> by lazy { (dialog as BottomSheetDialog).behavior }

    companion object {
        fun newInstance(product: Product): ShareFragment {
            val fragment = ShareFragment()
            val args = Bundle().apply {
                // This key must match the one read back in onCreateView.
                putParcelable("product", product)
            }
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        arguments?.let { args ->
            val product = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                args.getParcelable("product", Product::class.java)
            } else {
                @Suppress("DEPRECATION")
                args.getParcelable<Parcelable>("product") as? Product
            }
            // With no Product argument, viewModel.product stays uninitialized and onItemSelected
            // throws on first access, so callers must create this fragment through newInstance.
            product?.let {
                viewModel.product = it
            }
        }

        // With dragging off, the user cannot resize the sheet or swipe it away by dragging. The
        // collapsed height is 180 dp converted to pixels.
        behavior.isFitToContents = false
        behavior.isDraggable = false
        behavior.peekHeight = UIUtil.convertDpToPixel(context, 180f).toInt()

        return ComposeView(requireContext()).apply {
            setContent {
                ScreenShare(viewModel = viewModel, onItemSelected = { item -> onItemSelected(item) })
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.onFragmentVisible()
    }

    fun onItemSelected(item: ShareItem) {
        Logger.d("[ShareFragment : onItemSelected] Item selected: $item")

        // Built before the branch for the analytics calls, though only the Facebook and Instagram
        // branches use it.
        val referenceProduct: ReferenceProduct = ReferenceProduct(viewModel.product.catalogId, viewModel.product.catalogType, viewModel.product.title,
                viewModel.product.analyticsCategoryName, viewModel.product.analyticsSubcategoryName)

        when (item.type) {
            ShareItem.ShareItemType.OTHERS -> {
                Utils.share(requireContext(), viewModel.product, true, false)
            }
            ShareItem.ShareItemType.COPY -> {
                // The flag that overrides the user's global haptic setting is passed only below
                // API 33, where it still has an effect.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    view?.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                } else {
                    view?.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
                }

                Utils.setClipboardText(requireContext(), Utils.getShareUrlForProduct(viewModel.product))

                dismiss()
            }
            ShareItem.ShareItemType.FACEBOOK -> {
                // Reports the network and a product source before the story activity starts. The
                // sheet is dismissed only after the launch call.
                AppEvents.onStoriesShareStart(referenceProduct, "facebook", "product")
                val intent = ShareStoryForProductActivity.newIntent(context, ShareSocialNetwork.FACEBOOK, viewModel.product)
                context?.startActivity(intent)
                dismiss()
            }
            ShareItem.ShareItemType.INSTAGRAM -> {
                AppEvents.onStoriesShareStart(referenceProduct, "instagram", "product")
                val intent = ShareStoryForProductActivity.newIntent(context, ShareSocialNetwork.INSTAGRAM, viewModel.product)
                context?.startActivity(intent)
                dismiss()
            }
            else -> {
            }
        }
    }

    override fun getTheme(): Int {
        return R.style.ShareBottomSheetStyle
    }

    /**
     * Fixed analytics names for this screen; nothing in this class reads them.
     */
    val screenNameForAnalytics: String get() = "Share"
    val screenTypeForAnalytics: String get() = "share"
}
