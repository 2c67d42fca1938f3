/*
 * Adapts an existing player view into a view factory that ignores the context and returns that
 * same instance.
 */
package br.com.brisatia.ubookapp.ui.sharestory.product.composables

import android.content.Context
import com.google.android.exoplayer2.ui.StyledPlayerView

fun videoPlayerViewFactory(exoPlayerView: StyledPlayerView) = { _: Context -> exoPlayerView }
