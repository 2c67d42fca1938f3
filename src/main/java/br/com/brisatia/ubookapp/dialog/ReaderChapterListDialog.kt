/*
 * Gets its chapters and listener from code instead of arguments. newInstance stores the list, and
 * the caller then sets the listener. onViewCreated shows either the list or the error view. A row
 * tap goes through onItemClick to the listener, and then the dialog dismisses itself.
 */
package br.com.brisatia.ubookapp.dialog

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.ReaderChapterListDialogAdapter
import com.cioccarellia.kite.Kite
import com.brisatia.domain.EbookChapter
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

/**
 * The table of contents of the book being read. Tapping a chapter reports it to the listener and
 * closes the dialog; an empty list shows the error view instead.
 */
class ReaderChapterListDialog : DialogFragment(), ReaderChapterListDialogAdapter.OnItemClickListener {

    /**
     * Both views stay null until onViewCreated sets them, so they are used only through safe
     * calls.
     */
    private var list: RecyclerView? = null
    private var errorView: View? = null
    /**
     * Held directly like the chapters, so it is lost on recreation; setListener must be called
     * after newInstance.
     */
    private var listener: ReaderChapterListDialogListener? = null

    /**
     * The chapters are not Parcelable, so they are held here, like the listener: a dialog
     * recreated by the system comes back empty and closes itself.
     */
    private var chapterList = ArrayList<EbookChapter>()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The feature request must be made before the window gets content, which is why it happens
        // here, before onCreateView's view is attached.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Reuses the bookmark list layout; errorView and list are looked up in it, and when an id
        // is absent the safe calls that follow do nothing.
        return inflater.inflate(R.layout.dialog_reader_bookmark_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // savedInstanceState is non-null only when the system rebuilds the fragment. With the
        // chapters gone there is nothing to show, so the dialog closes before any view is set up.
        if (savedInstanceState != null && chapterList.isEmpty()) {
            dismiss()
            return
        }

        errorView = view.findViewById(R.id.errorView)
        list = view.findViewById(R.id.list)
        list?.apply {
            setBackgroundColor(Color.BLACK)
            layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            // A changeDuration of 0 turns off the crossfade when a row changes.
            itemAnimator = DefaultItemAnimator().apply { changeDuration = 0 }
            setHasFixedSize(true)
            addItemDecoration(HorizontalDividerItemDecoration.Builder(requireContext())
                    .color(Kite.color.get(R.color.grey_800))
                    .build())
        }

        // Also reached by a fresh dialog built with an empty list, not only by a recreated one.
        if (chapterList.isEmpty()) {
            errorView?.visibility = View.VISIBLE
            list?.visibility = View.GONE
            return
        }

        val adapter = ReaderChapterListDialogAdapter(requireContext(), chapterList)
        // The adapter reports taps to this fragment, which forwards them, so the outside listener
        // never deals with the adapter.
        adapter.listener = this
        list?.adapter = adapter
        list?.visibility = View.VISIBLE
        errorView?.visibility = View.GONE
    }

    fun setListener(listener: ReaderChapterListDialogListener?) {
        this.listener = listener
    }

    override fun onItemClick(view: View, position: Int) {
        // A tap on a row that is being removed arrives with NO_POSITION (-1), and indexing with it
        // would throw.
        if (position == RecyclerView.NO_POSITION) return
        // position indexes chapterList directly, so the adapter must show the chapters in the same
        // order.
        listener?.onReaderChooseChapterListDialogListenerClicked(chapterList[position])
        // Dismissed after the listener is notified, so the listener runs while the dialog is still
        // attached.
        dismiss()
    }

    interface ReaderChapterListDialogListener {
        fun onReaderChooseChapterListDialogListenerClicked(chapter: EbookChapter)
    }

    companion object {
        fun newInstance(chapterList: ArrayList<EbookChapter>): ReaderChapterListDialog {
            val dialog = ReaderChapterListDialog()
            // The caller's list object is kept, not a copy, so changes the caller makes to it
            // appear on the next bind.
            dialog.chapterList = chapterList
            return dialog
        }
    }
}
