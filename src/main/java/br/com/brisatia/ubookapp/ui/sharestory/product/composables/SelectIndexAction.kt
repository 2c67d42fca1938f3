/*
 * Builds a deferred callback that, when invoked, stores the captured index as the view model's
 * selection.
 */
package br.com.brisatia.ubookapp.ui.sharestory.product.composables

import br.com.brisatia.ubookapp.ui.sharestory.product.viewmodels.ShareStoryForProductViewModel

fun selectIndexAction(
    viewModel: ShareStoryForProductViewModel,
    index: Int,
): () -> Unit = { viewModel.setSelectedIndex(value = index) }
