/*
 * Does nothing when invoked; usable wherever a callback is required but no action is wanted.
 */
package br.com.brisatia.ubookapp.ui.start.loginmobile.composables

/**
 * Default callback that ignores invocation; one shared instance for every caller.
 */
private object StartLoginMobilePageNoOp : () -> Unit {
    override fun invoke() { /* no-op default action */
    }
}
