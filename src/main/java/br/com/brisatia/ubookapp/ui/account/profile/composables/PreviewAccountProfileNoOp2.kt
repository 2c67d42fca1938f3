/*
 * Preview placeholder callback that does nothing when invoked and returns Unit.
 */
package br.com.brisatia.ubookapp.ui.account.profile.composables

private object PreviewAccountProfileNoOp2 : () -> Unit {
    override fun invoke() = Unit
}
