package br.com.brisatia.ubookapp.event

import android.graphics.Bitmap

/**
 * The cover shown by the player; isCoverImageBitmapLoaded is false while it is the placeholder.
 */
class EventPlayerCoverImageChanged(val coverImageBitmap: Bitmap, val isCoverImageBitmapLoaded: Boolean)
