/*
 * Shows a themed dialog for a product list where the user can toggle a download filter and pick
 * one of three sort orders: most recent, title or author. A host creates it with newInstance,
 * which stores the starting flag and sort key in the arguments. The host must call setListener
 * before the view is created, because the controls are only wired when a listener exists.
 * onViewCreated reads the bundle, finds the views, then runs setupView, setupListeners and
 * setupTheme in that order. Any change to the checkbox, or a newly checked radio button, reports
 * to the DialogListener and closes the dialog.
 */
package br.com.brisatia.ubookapp.dialog

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.CompoundButtonCompat
import androidx.fragment.app.DialogFragment
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.theme.BaseTheme
import com.cioccarellia.kite.Kite
import com.brisatia.enumerator.SearchParamOrderAscendingTypeEnum

class FilterMyProductDialogFragment : DialogFragment() {
    /**
     * Callbacks for the host; each is called just before the dialog dismisses itself.
     */
    interface DialogListener {
        /**
         * Receives the sort key, its direction and its position: latest is 0 and descending, title
         * is 1 and author is 2, both ascending.
         */
        fun filterSort(
            filterSortField: String,
            filterSortFieldAscending: SearchParamOrderAscendingTypeEnum,
            filterSortIndex: Int
        )
        fun onDownload(isDownload: Boolean)
    }

    private var currentTheme: BaseTheme? = null
    private var dialogContainer: ConstraintLayout? = null
    private var cbDownload: CheckBox? = null
    /**
     * Sort key read from the bundle; setupView maps latest, title and author to their radio
     * buttons and anything else, null included, to most recent.
     */
    private var filterSort: String? = null
    private var tvDownload: TextView? = null
    private var rbMostRecent: RadioButton? = null
    private var tvMostRecent: TextView? = null
    private var rbTitle: RadioButton? = null
    private var tvTitle: TextView? = null
    private var btCancel: AppCompatButton? = null
    private var rbAuthor: RadioButton? = null
    private var tvAuthor: TextView? = null
    private var tvOrderTitle: TextView? = null
    private var tvFilterTitle: TextView? = null
    /**
     * Starting download flag from the bundle; the check listeners never write back to it or to
     * filterSort, so onSaveInstanceState stores the values the dialog opened with.
     */
    private var isDownload = false
    private var listerner: DialogListener? = null

    companion object {
        /**
         * Keys shared by the arguments and the saved state, so either bundle is read the same way.
         */
        var DOWNLOAD_PARAM = "download_param"
        var FILTERSORT_PARAM = "orderby_param"

        fun newInstance(isDownload: Boolean, filterSortField: String) =
            FilterMyProductDialogFragment().apply {
                this.arguments = Bundle().apply {
                    putBoolean(DOWNLOAD_PARAM, isDownload)
                    putString(FILTERSORT_PARAM, filterSortField)
                }
            }
    }

    /**
     * Must be called before onViewCreated, because setupListeners returns at once when no listener
     * is present and a later call never wires the controls.
     */
    fun setListener(listerner : DialogListener) {
        this.listerner = listerner
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.my_product_filter_dialog, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setStyle(STYLE_NO_FRAME, android.R.style.Theme)
        currentTheme = Application.instance.appData.currentTheme
        // Arguments win when both bundles exist, so saved state is used only when the fragment has
        // no arguments; with neither, no view is looked up or configured.
        var setArguments = savedInstanceState
        if (arguments != null) {
            setArguments = arguments
        }
        if ( setArguments != null) {
            isDownload = setArguments.getBoolean(DOWNLOAD_PARAM)
            filterSort = setArguments.getString(FILTERSORT_PARAM)
            cbDownload = view.findViewById(R.id.cbDownload)
            tvDownload = view.findViewById(R.id.tvDownload)
            rbMostRecent = view.findViewById(R.id.rbMostRecent)
            tvMostRecent = view.findViewById(R.id.tvMostRecent)
            rbTitle = view.findViewById(R.id.rbTitle)
            tvTitle = view.findViewById(R.id.tvTitle)
            rbAuthor = view.findViewById(R.id.rbAuthor)
            tvAuthor = view.findViewById(R.id.tvAuthor)
            btCancel = view.findViewById(R.id.btCancel)
            dialogContainer = view.findViewById(R.id.dialogContainer)
            tvOrderTitle = view.findViewById(R.id.tvOrderTitle)
            tvFilterTitle = view.findViewById(R.id.tvFilterTitle)
            // setupView must run before setupListeners, because checking the starting radio button
            // after the listeners are attached would call filterSort and dismiss the dialog
            // immediately.
            setupView()
            setupListeners()
            setupTheme(view.context)
        }
    }

    private fun setupTheme(context: Context) {
        // Both colours come from the application's current theme; the non-null assertions rely on
        // onViewCreated having set currentTheme and found the views first.
        val backgroundColor = Kite.color.get(currentTheme!!.myProductsFilterDialogBackgroundColor)
        val textColor = Kite.color.get(currentTheme!!.myProductsFilterDialogTextColor)
        dialogContainer?.setBackgroundColor(backgroundColor)
        tvMostRecent?.setTextColor(textColor)
        tvTitle?.setTextColor(textColor)
        tvAuthor?.setTextColor(textColor)
        tvOrderTitle?.setTextColor(textColor)
        tvFilterTitle?.setTextColor(textColor)
        tvDownload?.setTextColor(textColor)
        btCancel?.setTextColor(textColor)
        // Tinting the button marks with the text colour keeps the checkbox and radio circles
        // matching their labels.
        CompoundButtonCompat.setButtonTintList(cbDownload!!, ColorStateList.valueOf(textColor))
        CompoundButtonCompat.setButtonTintList(rbMostRecent!!, ColorStateList.valueOf(textColor))
        CompoundButtonCompat.setButtonTintList(rbTitle!!, ColorStateList.valueOf(textColor))
        CompoundButtonCompat.setButtonTintList(rbAuthor!!, ColorStateList.valueOf(textColor))
    }

    private fun setupView() {
        cbDownload?.isChecked = isDownload
        // For example, a key of title checks rbTitle, while an empty or unknown key falls back to
        // rbMostRecent.
        when (filterSort) {
            "latest" -> {
                rbMostRecent?.isChecked = true
            }
            "title" -> {
                rbTitle?.isChecked = true
            }
            "author" -> {
                rbAuthor?.isChecked = true
            }
            else -> rbMostRecent?.isChecked = true
        }
    }

    /**
     * Writes the same keys that newInstance uses, so a recreated fragment without arguments can
     * read this bundle instead.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(DOWNLOAD_PARAM, isDownload)
        outState.putString(FILTERSORT_PARAM, filterSort)
    }

    private fun setupListeners() {
        listerner ?: return

        // The labels are separate TextViews, so tapping one forwards to its checkbox or radio
        // button, which then fires the change listeners below.
        tvDownload?.setOnClickListener {
            cbDownload?.toggle()
        }

        tvAuthor?.setOnClickListener {
            rbAuthor?.isChecked = true
        }

        tvMostRecent?.setOnClickListener {
            rbMostRecent?.isChecked = true
        }

        tvTitle?.setOnClickListener {
            rbTitle?.isChecked = true
        }


        btCancel?.setOnClickListener {
            dismiss()
        }

        // Fires on every change, both check and uncheck, so toggling always reports the new flag
        // and closes the dialog.
        cbDownload?.setOnCheckedChangeListener { _, isChecked ->
            listerner?.onDownload(isChecked)
            dismiss()
        }

        rbMostRecent?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                rbTitle?.isChecked = false
                rbAuthor?.isChecked = false
                listerner?.filterSort("latest", SearchParamOrderAscendingTypeEnum.DESCENDING, 0)
                dismiss()
            }
        }

        rbTitle?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                rbMostRecent?.isChecked = false
                rbAuthor?.isChecked = false
                listerner?.filterSort("title", SearchParamOrderAscendingTypeEnum.ASCENDING, 1)
                dismiss()
            }
        }

        rbAuthor?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                rbTitle?.isChecked = false
                rbMostRecent?.isChecked = false
                listerner?.filterSort("author", SearchParamOrderAscendingTypeEnum.ASCENDING, 2)
                dismiss()
            }
        }
    }

}
