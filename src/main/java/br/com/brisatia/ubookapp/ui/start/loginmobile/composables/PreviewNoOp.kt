/*
 * Empty action to pass wherever a composable preview needs a callback.
 */
package br.com.brisatia.ubookapp.ui.start.loginmobile.composables

/**
 * Singleton function object, so every use shares one instance with no per-call allocation.
 */
private object PreviewNoOp : () -> Unit {
    override fun invoke() { /* no-op for Previews */
    }
}
