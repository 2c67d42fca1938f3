/*
 * Supplies Compose previews with a single StartLoginMobileViewModel built by its no-argument
 * constructor, so a @PreviewParameter preview gets one variant.
 */
package br.com.brisatia.ubookapp.ui.start.loginmobile.composables

import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import br.com.brisatia.ubookapp.ui.start.loginmobile.viewmodels.StartLoginMobileViewModel

class FakeViewModel:PreviewParameterProvider<StartLoginMobileViewModel>{
    override val values: Sequence<StartLoginMobileViewModel> = sequenceOf(StartLoginMobileViewModel())
}
