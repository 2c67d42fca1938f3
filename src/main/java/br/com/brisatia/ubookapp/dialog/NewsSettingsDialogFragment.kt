/*
 * Shows a themed settings dialog for a news item where the user can toggle favorite and follow
 * state, change brightness and font size, and start a download, with each action reported to a
 * DialogListener. newInstance packs the starting state into arguments, and onViewCreated reads it
 * back (or reads the saved bundle) and looks up the views. It then calls setupView, which applies
 * theme colors through setupTheme and draws the state, and then setupListeners. Click handlers
 * flip the local flags, notify the listener and call setupView again to redraw. A download goes to
 * the listener with this fragment as the DialogDownloader, and the result comes back through
 * notifyDownloadFinish.
 */
package br.com.brisatia.ubookapp.dialog

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.fragment.app.DialogFragment

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.theme.BaseTheme
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite

/**
 * Implements DialogDownloader so the host can report the end of a download begun through
 * onDownload back to the dialog that started it.
 */
class NewsSettingsDialogFragment : DialogFragment(), DialogDownloader {

    /**
     * Dialog state, kept as fields so that onSaveInstanceState can write it and later reads can
     * restore it.
     */
    private var isFollowing = false
    private var isFavorite = false
    private var brightness = 0
    private var channelName: String? = null
    private var hasDownload = false
    private var hasAudio = false
    private var showChannel = false

    /**
     * View references stay null until onViewCreated finds them, and they are only filled when
     * arguments or saved state exist, so every use below is null-safe except the two font-size
     * buttons in setupTheme.
     */
    private var tvFavorite: TextView? = null
    private var cbFavorite: AppCompatCheckBox? = null
    private var tvFollow: TextView? = null
    private var tvDownload: TextView? = null
    private var btDownload: ImageView? = null
    private var cbFollow: AppCompatCheckBox? = null
    private var sbBrightness: SeekBar? = null
    private var btDecreaseFontSize: AppCompatButton? = null
    private var btIncreaseFontSize: AppCompatButton? = null
    private var btCancel: AppCompatButton? = null
    private var pbDownload: View? = null
    private var ivHighBrightness: ImageView? = null
    private var ivLowBrightness: ImageView? = null
    private var dialogContainer: ViewGroup? = null
    private var followContainer: View? = null

    /**
     * Must be set before onViewCreated runs, because setupListeners attaches no handlers when this
     * is null at that moment.
     */
    private var listerner: DialogListener? = null

    fun setListerner(listerner: DialogListener?) {
        this.listerner = listerner
    }

    /**
     * Read from the application's current theme in onViewCreated, so theme colors are fixed for
     * the life of the view.
     */
    private lateinit var currentTheme: BaseTheme

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.news_details_settings_dialog, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        currentTheme = Application.instance.appData.currentTheme
        // Saved state, when present, replaces the arguments entirely, so values changed in the
        // dialog and written in onSaveInstanceState are read back after recreation; otherwise the
        // arguments set by newInstance are used.
        var newsDetailPreferencesExtras = arguments
        if (savedInstanceState != null) newsDetailPreferencesExtras = savedInstanceState
        // Without either bundle no views are found and nothing is set up, so the dialog shows its
        // bare layout with no handlers.
        if (newsDetailPreferencesExtras != null) {
            isFollowing = newsDetailPreferencesExtras.getBoolean(FOLLOWING_PARAM)
            isFavorite = newsDetailPreferencesExtras.getBoolean(FAVORITE_PARAM)
            brightness = newsDetailPreferencesExtras.getInt(BRIGHTNESS_PARAM)
            channelName = newsDetailPreferencesExtras.getString(CHANNEL_NAME_PARAM)
            hasDownload = newsDetailPreferencesExtras.getBoolean(DOWNLOAD_PARAM)
            hasAudio = newsDetailPreferencesExtras.getBoolean(AUDIO_PARAM)
            showChannel = newsDetailPreferencesExtras.getBoolean(SHOW_CHANNEL_PARAM)

            cbFavorite = view.findViewById(R.id.cbFavorite)
            tvFavorite = view.findViewById(R.id.tvFavorite)

            cbFollow = view.findViewById(R.id.cbFollow)
            tvFollow = view.findViewById(R.id.tvFollow)

            btDownload = view.findViewById(R.id.btDownload)
            tvDownload = view.findViewById(R.id.tvDownload)

            sbBrightness = view.findViewById(R.id.sbBrightness)
            btDecreaseFontSize = view.findViewById(R.id.btDecreaseFontSize)
            btIncreaseFontSize = view.findViewById(R.id.btIncreaseFontSize)

            btCancel = view.findViewById(R.id.btCancel)

            pbDownload = view.findViewById(R.id.pbProcess)
            ivHighBrightness = view.findViewById(R.id.ivHighBrightness)
            ivLowBrightness = view.findViewById(R.id.ivLowBrightness)

            dialogContainer = view.findViewById(R.id.dialogContainer)
            followContainer = view.findViewById(R.id.followContainer)

            // setupView runs before setupListeners, so the starting progress and checked states it
            // sets do not reach the listener as changes.
            setupView()
            setupListeners()
        }
    }

    /**
     * Redraws all state-dependent text, icons and check states from the fields, and is called
     * again after every favorite or follow toggle.
     */
    private fun setupView() {
        // Returns without doing anything when the fragment has no view.
        if (view == null) return
        setupTheme()
        tvFavorite?.text =
            Kite.string.get(if (isFavorite) R.string.remove_from_my_list else R.string.add_to_my_list)
        cbFavorite?.isChecked = isFavorite
        // The follow text is formatted with channelName, so the follow and unfollow strings are
        // expected to hold a format placeholder for it.
        if (showChannel) {
            tvFollow?.text = String.format(
                Kite.string.get(if (isFollowing) R.string.news_detail_settings_unfollow else R.string.news_detail_settings_follow),
                channelName
            )
            cbFollow?.isChecked = isFollowing
        } else {
            tvFollow?.visibility = View.GONE
            followContainer?.visibility = View.GONE
        }

        // On redraws after a click, brightness already matches the bar's current progress, so this
        // line does not change the progress and fires no seek bar callback.
        sbBrightness?.progress = brightness
        btDownload?.setImageResource(if (hasDownload) R.drawable.ic_news_download_checked else R.drawable.ic_news_download_unchecked)

        // setupTheme has already installed the checked-change listeners, so setting isChecked can
        // fire them, and the color calls here run after them and set the final tint.
        cbFollow?.let {
            UIUtil.setCompoundButtonStateColor(
                it,
                Application.instance.appData.currentTheme.newsItemButtonColor
            )
        }
        // The checkbox tint follows isFavorite. For example, when isFavorite is true it gets the
        // checked button color, and when false it gets the plain button color.
        cbFavorite?.let {
            it.isChecked = isFavorite
            if (isFavorite) {
                UIUtil.setCompoundButtonStateColor(
                    it,
                    Application.instance.appData.currentTheme.newsItemCheckedButtonColor
                )
            } else {
                UIUtil.setCompoundButtonStateColor(
                    it,
                    Application.instance.appData.currentTheme.newsItemButtonColor
                )
            }
        }
    }

    /**
     * SRC_IN replaces a drawable's color with the feature color and keeps its alpha, and MULTIPLY
     * darkens it by the default color. Colors taken from the theme are resource ids and pass
     * through Kite.color.get to become color values.
     */
    private fun setupTheme() {
        val newsDetailDialogDefaultColor =
            Kite.color.get(currentTheme.newsDetailDialogDefaultColor)

        tvFavorite?.setTextColor(newsDetailDialogDefaultColor)
        // Each checked-state change recolors the box, using the feature color when checked and the
        // button color when not.
        cbFavorite?.setOnCheckedChangeListener { buttonView, isChecked ->
            UIUtil.setCompoundButtonStateColor(
                buttonView!!,
                if (isChecked)
                    currentTheme.newsDetailDialogFeatureColor
                else
                    currentTheme.newsDetailButtonColor
            )
        }

        tvFollow?.setTextColor(newsDetailDialogDefaultColor)
        cbFollow?.setOnCheckedChangeListener { buttonView, isChecked ->
            UIUtil.setCompoundButtonStateColor(
                buttonView!!,
                if (isChecked)
                    currentTheme.newsDetailDialogFeatureColor
                else
                    currentTheme.newsDetailButtonColor
            )
        }

        // The progress track and thumb both take the feature color.
        sbBrightness?.progressDrawable?.colorFilter = PorterDuffColorFilter(
            Kite.color.get(currentTheme.newsDetailDialogFeatureColor),
            PorterDuff.Mode.SRC_IN
        )
        sbBrightness?.thumb?.colorFilter = PorterDuffColorFilter(
            Kite.color.get(currentTheme.newsDetailDialogFeatureColor),
            PorterDuff.Mode.SRC_IN
        )

        ivHighBrightness?.drawable?.colorFilter =
            PorterDuffColorFilter(newsDetailDialogDefaultColor, PorterDuff.Mode.MULTIPLY)
        ivLowBrightness?.drawable?.colorFilter =
            PorterDuffColorFilter(newsDetailDialogDefaultColor, PorterDuff.Mode.MULTIPLY)

        btIncreaseFontSize?.background?.colorFilter =
            PorterDuffColorFilter(newsDetailDialogDefaultColor, PorterDuff.Mode.MULTIPLY)
        btDecreaseFontSize?.background?.colorFilter =
            PorterDuffColorFilter(newsDetailDialogDefaultColor, PorterDuff.Mode.MULTIPLY)

        btDecreaseFontSize?.setTextColor(newsDetailDialogDefaultColor)

        // The font-size buttons are dereferenced with !!, so the layout must contain them or
        // setupTheme throws.
        UIUtil.setTintedRightCompoundDrawable(
            btDecreaseFontSize!!,
            R.drawable.ic_arrow_drop_down,
            currentTheme.newsDetailDialogFeatureColor
        )

        ivLowBrightness?.drawable?.colorFilter =
            PorterDuffColorFilter(newsDetailDialogDefaultColor, PorterDuff.Mode.MULTIPLY)

        btCancel?.setTextColor(newsDetailDialogDefaultColor)
        btCancel?.background?.colorFilter =
            PorterDuffColorFilter(newsDetailDialogDefaultColor, PorterDuff.Mode.MULTIPLY)

        btIncreaseFontSize?.background?.colorFilter =
            PorterDuffColorFilter(newsDetailDialogDefaultColor, PorterDuff.Mode.MULTIPLY)

        btIncreaseFontSize?.setTextColor(newsDetailDialogDefaultColor)

        UIUtil.setTintedRightCompoundDrawable(
            btIncreaseFontSize!!,
            R.drawable.ic_arrow_drop_up,
            currentTheme.newsDetailDialogFeatureColor
        )

        dialogContainer?.setBackgroundColor(Kite.color.get(currentTheme.newsDetailDialogBackgroundColor))

        // ImageView.setColorFilter tints the image content itself, not its background.
        btDownload?.setColorFilter(newsDetailDialogDefaultColor, PorterDuff.Mode.MULTIPLY)
        tvDownload?.setTextColor(newsDetailDialogDefaultColor)

    }

    /**
     * All values read in onViewCreated are written here, so a restore from this bundle keeps them.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(FOLLOWING_PARAM, isFollowing)
        outState.putBoolean(FAVORITE_PARAM, isFavorite)
        outState.putInt(BRIGHTNESS_PARAM, brightness)
        outState.putString(CHANNEL_NAME_PARAM, channelName)
        outState.putBoolean(AUDIO_PARAM, hasAudio)
        outState.putBoolean(DOWNLOAD_PARAM, hasDownload)
        outState.putBoolean(SHOW_CHANNEL_PARAM, showChannel)
    }


    /**
     * Wires every control to the listener and also sets the download controls' visibility, which
     * depends on hasAudio: for example, hasAudio false hides both the download icon and its label.
     */
    private fun setupListeners() {
        // Nothing below runs without a listener.
        if (listerner == null) return
        cbFavorite?.setOnClickListener {
            // A checkbox click has already toggled the box, so only the field flips here before
            // notifying.
            isFavorite = !isFavorite
            listerner?.onFavorite(isFavorite)
            setupView()
        }
        // Tapping the label flips the field and toggles the box by hand, so the label behaves like
        // a click on the box itself.
        tvFavorite?.setOnClickListener {
            isFavorite = !isFavorite
            cbFavorite?.toggle()
            listerner?.onFavorite(isFavorite)
            setupView()
        }
        // onFollow gets the box's checked state rather than the field. Both were flipped together,
        // so they agree when they started in sync.
        cbFollow?.setOnClickListener {
            isFollowing = !isFollowing
            listerner?.onFollow(cbFollow?.isChecked!!)
            setupView()
        }
        // Works like the favorite label: it toggles the box by hand so that the value reported
        // below matches the tap.
        tvFollow?.setOnClickListener {
            isFollowing = !isFollowing
            cbFollow?.toggle()
            listerner?.onFollow(cbFollow?.isChecked!!)
            setupView()
        }
        // The icon and the label both pass this fragment to the listener, which is expected to
        // call notifyDownloadFinish later.
        btDownload?.setOnClickListener { listerner?.onDownload(this) }
        tvDownload?.setOnClickListener { listerner?.onDownload(this) }
        // Every progress change, including each step of a drag, updates the field and the
        // listener, so the saved brightness tracks the bar.
        sbBrightness?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                brightness = progress
                listerner?.onBrightnessChange(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
        btDecreaseFontSize?.setOnClickListener { listerner?.onFontSizeDecrease() }
        btIncreaseFontSize?.setOnClickListener { listerner?.onFontSizeIncrease() }
        // Cancel only dismisses the dialog and sends nothing to the listener.
        btCancel?.setOnClickListener { dismiss() }
        val visibility = if (hasAudio) View.VISIBLE else View.GONE
        btDownload?.visibility = visibility
        tvDownload?.visibility = visibility
    }

    /**
     * Hides the progress indicator and shows the download button again. On success it also marks
     * the item as favorite through a normal checkbox click and then closes the dialog.
     */
    override fun notifyDownloadFinish(success: Boolean) {
        this.pbDownload?.visibility = View.GONE
        this.btDownload?.visibility = View.VISIBLE
        if (success) {
            // performClick runs the checkbox click handler. For example, with isFavorite false the
            // box becomes checked, the field becomes true and onFavorite(true) is sent before
            // dismiss. This needs the handlers from setupListeners to be in place.
            cbFavorite?.performClick()
            dismiss()
        }
    }

    /**
     * Callbacks from the dialog to its host. Each one fires directly from a user action, except
     * onFavorite, which can also fire after a successful download.
     */
    interface DialogListener {
        fun onFollow(isFollowing: Boolean)
        fun onFavorite(isFavorite: Boolean)
        fun onBrightnessChange(value: Int)
        fun onFontSizeDecrease()
        fun onFontSizeIncrease()
        /**
         * Receives the dialog so the host can report completion through notifyDownloadFinish.
         */
        fun onDownload(dialogDownloader: DialogDownloader)
    }

    companion object {
        /**
         * Bundle keys shared by newInstance, onViewCreated and onSaveInstanceState, so all three
         * read and write the same entries.
         */
        var FOLLOWING_PARAM = "following_param"
        var FAVORITE_PARAM = "favorite_param"
        var BRIGHTNESS_PARAM = "brightness_param"
        var CHANNEL_NAME_PARAM = "channel_name_param"
        var DOWNLOAD_PARAM = "download_param"
        var AUDIO_PARAM = "audio_param"
        var SHOW_CHANNEL_PARAM = "show_channel_param"

        /**
         * Builds the fragment with its starting state in arguments, which onViewCreated reads when
         * there is no saved state.
         */
        @JvmStatic
        fun newInstance(
            following: Boolean,
            isFavorite: Boolean,
            brightness: Int,
            channelName: String?,
            hasDownload: Boolean,
            hasAudio: Boolean,
            showChannel: Boolean
        ): NewsSettingsDialogFragment {

            val newsDetailPreferencesFragment = NewsSettingsDialogFragment()
            val args = Bundle()
            args.putBoolean(FOLLOWING_PARAM, following)
            args.putBoolean(FAVORITE_PARAM, isFavorite)
            args.putInt(BRIGHTNESS_PARAM, brightness)
            args.putString(CHANNEL_NAME_PARAM, channelName)
            args.putBoolean(DOWNLOAD_PARAM, hasDownload)
            args.putBoolean(AUDIO_PARAM, hasAudio)
            args.putBoolean(SHOW_CHANNEL_PARAM, showChannel)
            newsDetailPreferencesFragment.arguments = args
            return newsDetailPreferencesFragment
        }
    }
}
