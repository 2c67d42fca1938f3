/*
 * A CountDownTimer whose only event is its finish: SHOW_TIME_MILLIS after start() is called, it
 * dismisses the given dialog, but only if the player fragment is still valid and the dialog is
 * still showing.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.app.Dialog
import android.os.CountDownTimer

import com.brisatia.util.Logger

/**
 * Closes the "bookmark added" dialog of the player a few seconds after it opens, unless the user
 * has tapped it (which opens the bookmark form and takes the player off the screen). The bookmark
 * itself is already stored; only the dialog goes.
 */
class BookmarkDialogTimer(
    private val fragment: PlayerFragment,
    private val dialog: Dialog,
    private val localBookmarkId: Long
) : CountDownTimer(SHOW_TIME_MILLIS, SHOW_TIME_MILLIS) {

    /**
     * The interval equals the total time, so there are no in-between ticks to handle.
     */
    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        // A dialog whose activity has gone (the form was opened, the player closed) is left to
        // be closed with its window.
        if (!fragment.isValidContext() || !dialog.isShowing) return
        // A failed dismiss is logged with the local bookmark id and otherwise ignored.
        try {
            dialog.dismiss()
        } catch (e: Exception) {
            Logger.e("[BookmarkDialogTimer : onFinish] Dialog of bookmark $localBookmarkId not dismissed: ${e.message}")
        }
    }

    companion object {
        private const val SHOW_TIME_MILLIS = 3000L
    }
}
