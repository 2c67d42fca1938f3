/*
 * Untitled dialog whose buttons change the shared reader settings on the application instance and
 * report each change to a listener. The font buttons step the size up or down, then send the value
 * returned by getFontSizeByEngine. The three theme buttons each assign one ReaderThemeEnum value
 * and send that same value. Settings are always updated before the listener is called, so the
 * listener sees the new state. Attach a listener with setListener; newInstance puts the engine
 * string into the arguments.
 */
package br.com.brisatia.ubookapp.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ReaderThemeEnum

class ReaderSettingsDialog : DialogFragment() {
    private var productEngine: String? = null
    private var listener: ReaderSettingsDialogListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_reader_settings, container, false)
        // A missing argument becomes an empty string.
        productEngine = arguments?.getString("productEngine") ?: ""
        view.findViewById<View>(R.id.btFontSizeUp).setOnClickListener {
            Application.instance.appData.readerSettings?.fontSizeUp()
            // The size is read back after the step, so the listener gets the changed value;
            // readerSettings must be non-null here for the !! to pass.
            listener?.onReaderSettingsFontSizeChanged(Application.instance.appData.readerSettings!!.getFontSizeByEngine())
        }
        view.findViewById<View>(R.id.btFontSizeDown).setOnClickListener {
            Application.instance.appData.readerSettings?.fontSizeDown()
            listener?.onReaderSettingsFontSizeChanged(Application.instance.appData.readerSettings!!.getFontSizeByEngine())
        }
        view.findViewById<View>(R.id.btTheme1).setOnClickListener {
            // The theme is assigned to the shared settings first, then the listener is notified.
            Application.instance.appData.readerSettings?.theme = ReaderThemeEnum.THEME_1
            listener?.onReaderSettingsThemeChanged(ReaderThemeEnum.THEME_1)
        }
        view.findViewById<View>(R.id.btTheme2).setOnClickListener {
            Application.instance.appData.readerSettings?.theme = ReaderThemeEnum.THEME_2
            listener?.onReaderSettingsThemeChanged(ReaderThemeEnum.THEME_2)
        }
        view.findViewById<View>(R.id.btTheme3).setOnClickListener {
            Application.instance.appData.readerSettings?.theme = ReaderThemeEnum.THEME_3
            listener?.onReaderSettingsThemeChanged(ReaderThemeEnum.THEME_3)
        }
        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Removes the title bar so only the inflated settings layout shows.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    fun setListener(listener: ReaderSettingsDialogListener?) {
        this.listener = listener
    }

    /**
     * The font callback receives the size after each step, and the theme callback receives the
     * theme just chosen.
     */
    interface ReaderSettingsDialogListener {
        fun onReaderSettingsFontSizeChanged(fontSize: Int)
        fun onReaderSettingsThemeChanged(theme: ReaderThemeEnum)
    }

    companion object {
        fun newInstance(productEngine: String?): ReaderSettingsDialog {
            val dialog = ReaderSettingsDialog()
            val bundle = Bundle()
            bundle.putSerializable("productEngine", productEngine)
            dialog.arguments = bundle
            return dialog
        }
    }
}
