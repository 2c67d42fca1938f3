/*
 * Gives preview tooling one freshly constructed AccountProfileViewModel, so that profile
 * composables can render in previews.
 */
package br.com.brisatia.ubookapp.ui.account.profile.composables

import androidx.compose.ui.tooling.preview.PreviewParameterProvider

import br.com.brisatia.ubookapp.ui.account.profile.viewmodels.AccountProfileViewModel

class FakeViewModel : PreviewParameterProvider<AccountProfileViewModel> {
    override val values = sequenceOf(AccountProfileViewModel())
}
