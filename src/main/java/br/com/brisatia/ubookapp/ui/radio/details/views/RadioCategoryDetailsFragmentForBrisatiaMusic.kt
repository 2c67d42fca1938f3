/*
 * Creates a radio category screen whose arguments carry the category's id, title and image, then
 * feeds it from a view model. Once the view exists, two independent flow collectors pass each
 * non-null category payload to updateView and each non-null channel list to updateChannelList.
 */
package br.com.brisatia.ubookapp.ui.radio.details.views

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import br.com.brisatia.ubookapp.extensions.viewModelFactory
import br.com.brisatia.ubookapp.ui.radio.details.viewmodels.RadioCategoryDetailsViewModel
import com.brisatia.domain.RadioCategory
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class RadioCategoryDetailsFragmentForBrisatiaMusic : RadioCategoryDetailsFragment() {

    /**
     * Scoped to this fragment and created lazily on first access, with viewModelFactory supplying
     * the factory.
     */
    private val viewModel: RadioCategoryDetailsViewModel by viewModels(factoryProducer = { viewModelFactory })

    companion object {
        @JvmStatic
        fun newInstance(radioCategory: RadioCategory): RadioCategoryDetailsFragmentForBrisatiaMusic {
            val fragment = RadioCategoryDetailsFragmentForBrisatiaMusic()

            // Arguments are kept across fragment re-creation, unlike constructor parameters.
            val bundle = Bundle()
            bundle.putLong("categoryId", radioCategory.id)
            bundle.putString("title", radioCategory.title)
            bundle.putString("image", radioCategory.image)
            fragment.arguments = bundle

            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Subscribing here ties collectors to viewLifecycleOwner, which only exists once the view
        // is created.
        initObservers()
    }

    override fun initObservers() {
        // Collectors launch in the view's lifecycleScope, so they stop with a destroyed view; a
        // null emission leaves the current view unchanged.
        viewModel.data.onEach { newData ->
            newData?.let { updateView(it) }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Collected separately from data, so channel lists and category data can arrive in either
        // order.
        viewModel.channelList.onEach { newList ->
            newList?.let { updateChannelList(it) }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

}
