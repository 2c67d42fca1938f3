/*
 * Shows a notes editor for an audiobook bookmark and saves the notes when the user confirms.
 * newInstance packs the form method, product, chapter and bookmark into the arguments, and
 * onGetArguments reads them back into fields. createAll themes the confirm button and notes field,
 * and fills in the saved notes in UPDATE mode. On confirm, submit stores the notes locally, reads
 * the bookmark back, sends it to the system service on an IO coroutine, resumes playback and
 * closes the host activity with RESULT_OK. The bookmark argument is required, since both createAll
 * in UPDATE mode and submit dereference it with !!.
 */
package br.com.brisatia.ubookapp.ui.fragment

import com.brisatia.systemservice.BookmarkSystemService
import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageButton

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ActionPlaySourceEnum
import br.com.brisatia.ubookapp.utils.PlayerUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.brisatia.domain.LocalBookmark
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.enumerator.FormMethodEnum
import com.brisatia.repository.BookmarkRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PlayerBookmarkFormFragment : BaseFragment() {

    private var edNotes: EditText? = null

    private var formMethod: FormMethodEnum? = null
    private var product: Product? = null
    private var chapter: ProductChapter? = null
    private var bookmark: LocalBookmark? = null

    companion object {
        /**
         * The bundle keys written here must match the keys read in onGetArguments, or that field
         * stays null.
         */
        fun newInstance(formMethod: FormMethodEnum, product: Product, chapter: ProductChapter, bookmark: LocalBookmark): PlayerBookmarkFormFragment {
            val fragment = PlayerBookmarkFormFragment()
            val bundle = Bundle()
            bundle.putSerializable("formMethod", formMethod)
            bundle.putParcelable("product", product)
            bundle.putParcelable("chapter", chapter)
            bundle.putParcelable("bookmark", bookmark)
            fragment.arguments = bundle

            return fragment
        }
    }

    @Suppress("DEPRECATION")
    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)

        // From API 33 the typed getters are used. Older versions use the deprecated untyped
        // getters with a safe cast, so a value of the wrong type becomes null instead of throwing.
        this.formMethod = if (Build.VERSION.SDK_INT >= 33) {
            arguments.getSerializable("formMethod", FormMethodEnum::class.java)
        } else {
            arguments.getSerializable("formMethod") as? FormMethodEnum
        }
        this.product = if (Build.VERSION.SDK_INT >= 33) {
            arguments.getParcelable("product", Product::class.java)
        } else {
            arguments.getParcelable<Product>("product") as? Product
        }
        this.chapter = if (Build.VERSION.SDK_INT >= 33) {
            arguments.getParcelable("chapter", ProductChapter::class.java)
        } else {
            arguments.getParcelable<ProductChapter>("chapter") as? ProductChapter
        }
        this.bookmark = if (Build.VERSION.SDK_INT >= 33) {
            arguments.getParcelable("bookmark", LocalBookmark::class.java)
        } else {
            arguments.getParcelable<LocalBookmark>("bookmark") as? LocalBookmark
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(R.string.tab_featured)
        showToolbarBackButton(true)
    }

    override fun createAll(view: View) {
        val btConfirm = view.findViewById<ImageButton>(R.id.btConfirm)
        btConfirm?.setColorFilter(Kite.color[Application.instance.appData.currentTheme.toolbarIconColor])
        btConfirm?.setOnClickListener { onBtConfirmClick() }

        edNotes = view.findViewById<View>(R.id.edNotes) as EditText
        edNotes?.setBackgroundColor(Kite.color[Application.instance.appData.currentTheme.containerBackgroundColor])
        edNotes?.setTextColor(Kite.color[Application.instance.appData.currentTheme.textColor])
        edNotes?.setHintTextColor(Kite.color[Application.instance.appData.currentTheme.textColor])
        UIUtil.setCursorDrawableColor(edNotes, Kite.color[Application.instance.appData.currentTheme.cursorColor])
        // CREATE leaves the field empty so the hint shows, while UPDATE preloads the stored notes
        // for editing.
        if (formMethod == FormMethodEnum.UPDATE) {
            edNotes?.setText(bookmark!!.notes)
        }
        edNotes?.requestFocus()
    }

    private fun onBtConfirmClick() {
        submit()
    }

    private fun submit() {
        // A null text falls back to the empty string, so the notes are cleared rather than left
        // unchanged.
        var text = ""
        if (edNotes!!.text != null) {
            text = edNotes!!.text.toString()
        }
        // The notes are written first and the bookmark is then reloaded by id, so newBookmark
        // carries the new notes rather than the copy passed in the arguments.
        BookmarkRepository.setNotesById(bookmark!!.id, text)
        val newBookmark = BookmarkRepository.findById(bookmark!!.id)

        // The service call runs on the IO dispatcher. Playback and finishing the activity go ahead
        // without waiting for it.
        launch(Dispatchers.IO) {
            submitBookmarkAsync(newBookmark)
        }
        PlayerUtil.play(ActionPlaySourceEnum.PLAYER_FRAGMENT)
        // RESULT_OK is set before finish, so the calling activity receives it.
        activity?.setResult(Activity.RESULT_OK)
        activity?.finish()
    }


    /**
     * Sends the edited bookmark to the core, as the bookmark background service does.
     */
    private fun submitBookmarkAsync(bookmark: LocalBookmark) {
        BookmarkSystemService.update(bookmark)
    }

    override fun getScreenNameForAnalytics(): String {
        // Only CREATE gives the first label. UPDATE, or a null form method, gives the second.
        return if (formMethod == FormMethodEnum.CREATE) "Adicionar marcação" else "Alterar marcação"
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_player_bookmark_form
    }
}
