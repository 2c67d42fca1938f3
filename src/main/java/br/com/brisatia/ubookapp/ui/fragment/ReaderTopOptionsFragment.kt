/*
 * Shows the reader's top toolbar of six image buttons and forwards each tap to a host-supplied
 * listener. createAll looks up the buttons and hides Share when EnvironmentUtil.canShareContent is
 * false. bindAll then attaches click handlers that call the listener. bindAll depends on the
 * fields createAll fills: if they are still null, the null-safe calls attach nothing. The host
 * registers itself with setListener and uses the show/hide methods to match the bookmark buttons
 * to the current page.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.view.View
import android.widget.ImageButton

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.EnvironmentUtil

class ReaderTopOptionsFragment : BaseFragment() {

    private var btClose: ImageButton? = null
    private var btShowReaderSettings: ImageButton? = null
    private var btShare: ImageButton? = null
    private var btAddBookmark: ImageButton? = null
    private var btRemoveBookmark: ImageButton? = null
    private var btChangeBrightness: ImageButton? = null

    /**
     * Nullable, so a tap before setListener, or after setListener(null), does nothing.
     */
    private var listener: ReaderTopOptionsFragmentListener? = null

    interface ReaderTopOptionsFragmentListener {
        fun onReaderTopOptionsBtCloseClick()

        fun onReaderTopOptionsBtShowEbookSettingsClick()

        fun onReaderTopOptionsBtShareClick()

        fun onReaderTopOptionsBtAddBookmarkClick()

        fun onReaderTopOptionsBtRemoveBookmarkClick()

        fun onReaderTopOptionsBtChangeBrightnessClick(anchorView: View)
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_reader_top_options
    }

    override fun getViewBackgroundColor(): Int {
        return R.color.readerOptionsBackground
    }

    override fun createAll(view: View) {
        super.createAll(view)

        // The cast throws if an id is missing from the layout or names a view that is not an
        // ImageButton, so the layout must contain all six buttons.
        btClose = view.findViewById<View>(R.id.btClose) as ImageButton
        btShowReaderSettings = view.findViewById<View>(R.id.btShowReaderSettings) as ImageButton
        btShare = view.findViewById<View>(R.id.btShare) as ImageButton
        btAddBookmark = view.findViewById<View>(R.id.btAddBookmark) as ImageButton
        btRemoveBookmark = view.findViewById<View>(R.id.btRemoveBookmark) as ImageButton
        btChangeBrightness = view.findViewById<View>(R.id.btChangeBrightness) as ImageButton

        // The button is only hidden, not unbound, so bindAll still attaches its click handler.
        if (!EnvironmentUtil.canShareContent) {
            btShare?.visibility = View.GONE
        }
    }

    override fun bindAll(view: View) {
        super.bindAll(view)

        btClose?.setOnClickListener { listener?.onReaderTopOptionsBtCloseClick() }
        btShowReaderSettings?.setOnClickListener { listener?.onReaderTopOptionsBtShowEbookSettingsClick() }
        btAddBookmark?.setOnClickListener { listener?.onReaderTopOptionsBtAddBookmarkClick() }
        btRemoveBookmark?.setOnClickListener { listener?.onReaderTopOptionsBtRemoveBookmarkClick() }
        // The click lambda receives the tapped button, which is passed on as the anchor so the
        // host can place its brightness control relative to it.
        btChangeBrightness?.setOnClickListener { anchorView -> listener?.onReaderTopOptionsBtChangeBrightnessClick(anchorView) }
        btShare?.setOnClickListener { listener?.onReaderTopOptionsBtShareClick() }
    }

    /**
     * GONE removes the button from the layout rather than leaving a blank gap. The add and remove
     * buttons are toggled independently, so the caller must keep them opposite.
     */
    fun showBtAddBookmark(show: Boolean) {
        if (show) {
            btAddBookmark?.visibility = View.VISIBLE
        } else {
            btAddBookmark?.visibility = View.GONE
        }
    }

    fun showBtRemoveBookmark(show: Boolean) {
        if (show) {
            btRemoveBookmark?.visibility = View.VISIBLE
        } else {
            btRemoveBookmark?.visibility = View.GONE
        }
    }

    /**
     * This is one-way: no method here makes the settings button visible again.
     */
    fun hideBtShowReaderSettings() {
        btShowReaderSettings?.visibility = View.GONE
    }

    /**
     * Only the latest listener receives clicks. Passing null detaches the host.
     */
    fun setListener(listener: ReaderTopOptionsFragmentListener?) {
        this.listener = listener
    }

    companion object {

        fun newInstance(): ReaderTopOptionsFragment {
            return ReaderTopOptionsFragment()
        }
    }
}
