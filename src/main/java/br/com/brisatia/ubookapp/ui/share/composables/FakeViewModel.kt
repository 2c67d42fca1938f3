/*
 * Supplies Compose previews with one fresh ShareViewModel, built without setting its product.
 */
package br.com.brisatia.ubookapp.ui.share.composables

import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import br.com.brisatia.ubookapp.ui.share.viewmodels.ShareViewModel

class FakeViewModel : PreviewParameterProvider<ShareViewModel> {
    override val values = sequenceOf(ShareViewModel())
}
