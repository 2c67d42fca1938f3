/*
 * Feeds Compose previews a single freshly constructed view model as a preview parameter.
 */
package br.com.brisatia.ubookapp.ui.sharestory.product.composables

import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import br.com.brisatia.ubookapp.ui.sharestory.product.viewmodels.ShareStoryForProductViewModel
import kotlin.sequences.sequenceOf

class FakeViewModel: PreviewParameterProvider<ShareStoryForProductViewModel> {
    /**
     * One element means the preview renders once.
     */
    override val values = sequenceOf(ShareStoryForProductViewModel())
}
