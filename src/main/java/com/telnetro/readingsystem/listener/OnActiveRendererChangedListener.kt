/*
 * Callback for a switch of active renderer, where the old or new renderer may be null.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.Renderer

interface OnActiveRendererChangedListener {
  fun onActiveRendererChanged(oldRenderer: Renderer?, newRenderer: Renderer?)
}
