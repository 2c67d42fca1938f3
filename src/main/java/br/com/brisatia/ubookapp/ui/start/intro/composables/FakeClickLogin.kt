/*
 * No-op handler for any place that needs a () -> Unit click callback.
 */
package br.com.brisatia.ubookapp.ui.start.intro.composables

internal object FakeClickLogin : () -> Unit {
  override fun invoke() {}
}
