/*
 * Four callbacks, two for offscreen and two for visible content, each pair a rendering and a
 * rendered callback.
 */
package com.telnetro.readingsystem.listener

/**
 * Receives the changes of the rendering state of a ReaderView.
 */
interface OnRenderingStateChangedListener {
    fun onOffscreenContentRendering()
    fun onOffscreenContentRendered()
    fun onVisibleContentRendering()
    fun onVisibleContentRendered()
}
