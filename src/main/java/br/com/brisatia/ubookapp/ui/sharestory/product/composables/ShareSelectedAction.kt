/*
 * Builds a share callback that reads the list and selected index only when pressed, then forwards
 * the selected item.
 */
package br.com.brisatia.ubookapp.ui.sharestory.product.composables

import br.com.brisatia.ubookapp.model.ShareStoryItem
import br.com.brisatia.ubookapp.ui.sharestory.product.viewmodels.ShareStoryForProductViewModel

fun shareSelectedAction(
    viewModel: ShareStoryForProductViewModel,
    onSharePressed: (ShareStoryItem) -> Unit
): () -> Unit = {
    viewModel.listData.value?.get(viewModel.selectedIndex.value)?.let {
        onSharePressed(it)
    }
}
