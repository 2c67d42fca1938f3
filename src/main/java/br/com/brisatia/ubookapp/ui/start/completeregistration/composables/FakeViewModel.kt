/*
 * Supplies previews with one freshly built StartCompleteRegistrationViewModel, whose email flow
 * starts as null, so the preview shows an empty email field.
 */
package br.com.brisatia.ubookapp.ui.start.completeregistration.composables

import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import br.com.brisatia.ubookapp.ui.start.completeregistration.viewmodels.StartCompleteRegistrationViewModel
import kotlin.sequences.Sequence
import kotlin.sequences.sequenceOf

class FakeViewModel : PreviewParameterProvider<StartCompleteRegistrationViewModel> {
    override val values: Sequence<StartCompleteRegistrationViewModel> =
        sequenceOf(StartCompleteRegistrationViewModel())
}
