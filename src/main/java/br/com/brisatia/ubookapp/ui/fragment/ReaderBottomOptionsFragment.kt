/*
 * A reader's bottom panel that shows the current page number, a seek bar for jumping to a page,
 * and bookmark and chapter-list buttons that pass clicks to a listener. createAll finds the views
 * and tints the seek bar white, and bindAll wires the buttons. The host sets totalPages and
 * currentPageIndex before calling showSeekBarToChangeChapter or updatePageInformation, which read
 * them. View calls go through safe calls, so they do nothing while the views are still null.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView

import br.com.brisatia.ubookapp.R

import com.cioccarellia.kite.Kite

class ReaderBottomOptionsFragment : BaseFragment() {

    private var tvPageInformation: TextView? = null
    private var btShowBookmarkList: ImageButton? = null
    private var btShowChapterList: ImageButton? = null
    private var sbChangeProgress: SeekBar? = null
    /**
     * Setting these page values does not refresh any view; they are read only when the seek bar is
     * shown or the page text is updated.
     */
    internal var totalPages: Int = 0
    internal var currentPageIndex: Int = 0

    private var listener: ReaderBottomOptionsFragmentListener? = null

    interface ReaderBottomOptionsFragmentListener {
        fun onReaderBottomOptionGoToSeekedPage(currentSeekedPage: Int)
        fun onReaderBottomOptionsBtShowBookmarkListClick()
        fun onReaderBottomOptionsBtShowChapterListClick()
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_reader_bottom_options
    }

    override fun getViewBackgroundColor(): Int {
        return R.color.readerOptionsBackground
    }

    override fun createAll(view: View) {
        super.createAll(view)

        // The casts throw if the layout lacks one of these ids or holds a different view type
        // there.
        tvPageInformation = view.findViewById(R.id.tvPageInformation) as TextView
        btShowBookmarkList = view.findViewById(R.id.btShowBookmarkList) as ImageButton
        btShowChapterList = view.findViewById(R.id.btShowChapterList) as ImageButton
        sbChangeProgress = view.findViewById(R.id.sbChangeProgress) as SeekBar
        // SRC_ATOP paints the track white while keeping its own alpha, and SRC_IN keeps only the
        // thumb's shape filled white.
        sbChangeProgress?.progressDrawable?.setColorFilter(PorterDuffColorFilter(Kite.color.get(R.color.white), PorterDuff.Mode.SRC_ATOP))
        sbChangeProgress?.thumb?.setColorFilter(PorterDuffColorFilter(Kite.color.get(R.color.white), PorterDuff.Mode.SRC_IN))
    }

    override fun bindAll(view: View) {
        super.bindAll(view)

        btShowBookmarkList?.setOnClickListener {
            listener?.onReaderBottomOptionsBtShowBookmarkListClick()
        }

        btShowChapterList?.setOnClickListener {
            listener?.onReaderBottomOptionsBtShowChapterListClick()
        }
    }

    /**
     * Returns the value just stored.
     */
    fun setTotalPages(totalPages: Int): Int {
        this.totalPages = totalPages
        return this.totalPages
    }

    fun setCurrentPageIndex(currentPageIndex: Int) {
        this.currentPageIndex = currentPageIndex
    }

    fun updatePageInformation() {
        // The index is 0-based, so index 4 shows as "5"; the total is not shown.
        tvPageInformation?.text = (currentPageIndex + 1).toString()
    }

    fun setListener(listener: ReaderBottomOptionsFragmentListener?) {
        this.listener = listener
    }

    fun showSeekBarToChangeChapter() {
        sbChangeProgress?.let {
            it.visibility = View.VISIBLE
            // Max is totalPages - 1, so the bar has totalPages positions and progress ends at the
            // last 0-based index; e.g. 10 pages give progress 0..9.
            it.max = this.totalPages - 1
            it.progress = this.currentPageIndex

            // This replaces any listener from an earlier call, so showing the bar again does not
            // stack handlers.
            it.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                var progress: Int = 0

                override fun onProgressChanged(seekBar: SeekBar, progresValue: Int, fromUser: Boolean) {
                    progress = progresValue
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                // Runs once when the user releases the thumb, so a long drag sends one jump with
                // the final 0-based index.
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    val currentSeekedPage = seekBar.progress
                    listener?.onReaderBottomOptionGoToSeekedPage(currentSeekedPage)
                }
            })
        }
    }

    fun hideSeekBarToChangeChapter() {
        // GONE also removes the bar's space from the layout.
        sbChangeProgress?.let {
            it.visibility = View.GONE
        }
    }

    fun showChapterListButton(showHideChapterListButton: Boolean) {
        if (showHideChapterListButton)
            btShowChapterList?.visibility = View.VISIBLE
        else
            btShowChapterList?.visibility = View.GONE
    }

    /**
     * Clicks stop reaching the listener and the button is dimmed to a quarter opacity, but it
     * stays visible.
     */
    fun disableChapterListButton() {
        btShowChapterList?.setOnClickListener(null)
        btShowChapterList?.setAlpha(0.25f)
    }

    companion object {
        fun newInstance(): ReaderBottomOptionsFragment {
            return ReaderBottomOptionsFragment()
        }
    }

}
