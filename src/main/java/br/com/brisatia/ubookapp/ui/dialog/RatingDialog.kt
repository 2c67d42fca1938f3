/*
 * Runs a multi-step in-app rating dialog that either sends a full rating and opens the store
 * listing, or collects a lower rating with a topic chip and a comment before sending. onCreate
 * binds and themes the views, builds the chip cloud, stores the opening time and shows the first
 * step. Each step method calls hideAll first and then shows only its own views, so the step
 * methods define every screen the dialog can show. Sends run on the IO dispatcher in this dialog's
 * own coroutine scope, switch back to Main to show the success step, and are cancelled when the
 * dialog stops.
 */
package br.com.brisatia.ubookapp.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.model.ChipCloudItem
import br.com.brisatia.ubookapp.ui.chipcloud.ChipCloud
import br.com.brisatia.ubookapp.ui.chipcloud.ChipListener
import br.com.brisatia.ubookapp.ui.chipcloud.FlowLayout
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil

import com.cioccarellia.kite.Kite
import com.brisatia.helper.SharedDataHelper
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.time.DateTime
import com.brisatia.util.Logger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.zhanghai.android.materialratingbar.MaterialRatingBar

import kotlin.coroutines.CoroutineContext

class RatingDialog(context: Context) : Dialog(context), CoroutineScope {

    /**
     * Parent of every coroutine launched here. onStop uses cancelChildren rather than cancel, so
     * the job stays active and a dialog shown again can still launch sends.
     */
    private val job = Job()

    /**
     * Coroutines launched from this dialog default to the main thread; the send steps switch to IO
     * explicitly and come back to Main for view changes. They are cancelled when the dialog closes.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    init {
        // Lets the back key dismiss the dialog at any step, including while a send is loading.
        setCancelable(true)
    }

    /**
     * View references stay null until onCreate binds them. Every access uses a safe call, so a
     * step run before binding, or an id missing from the layout, just skips that view.
     */
    private var ratingBar : MaterialRatingBar? = null
    private var mainContainer : LinearLayout? = null
    private var loadingContainer : RelativeLayout? = null
    private var tvBeforeRatingText : TextView? = null
    private var tvTitle : TextView? = null
    private var tvAfterRatingText : TextView? = null
    private var tvOtherSuggestionTitle : TextView? = null
    private var edSuggestionText : EditText? = null
    private var btRateContainer : LinearLayout? = null
    private var btRateCenteredContainer : LinearLayout? = null
    private var btSendCenteredContainer : LinearLayout? = null
    private var btClose : Button? = null
    private var btCloseDialog : ImageButton? = null
    private var btSendRight : Button? = null
    private var btRateCentered : Button? = null
    private var btSendCentered : Button? = null
    private var pbLoadingView : ProgressBar? = null

    private var chipCloud  : ChipCloud? = null

    /**
     * Order matters: the chip cloud gets its labels from this list in the same order, so chip
     * index i maps back to entry i in getSelectedChip.
     */
    private val chipCloudLabels = ArrayList<ChipCloudItem>()
    private var chipSelected = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must stay before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = window
        // Transparent window background, so only the layout's own drawing shows instead of the
        // default dialog frame.
        window?.setBackgroundDrawable(ColorDrawable(Kite.color.get(R.color.transparent).toInt()))
        val windowAttributes = window?.attributes
        windowAttributes?.windowAnimations = R.style.RatingDialog_Animation
        setContentView(R.layout.dialog_rating)

        ratingBar = findViewById(R.id.ratingBar)
        mainContainer = findViewById(R.id.mainContainer)
        loadingContainer = findViewById(R.id.loadingContainer)
        edSuggestionText = findViewById(R.id.edSuggestionText)
        tvBeforeRatingText = findViewById(R.id.tvBeforeRatingText)
        tvTitle = findViewById(R.id.tvTitle)
        tvAfterRatingText = findViewById(R.id.tvAfterRatingText)
        tvOtherSuggestionTitle = findViewById(R.id.tvOtherSuggestionTitle)
        btSendCenteredContainer = findViewById(R.id.btSendCenteredContainer)
        btRateCenteredContainer = findViewById(R.id.btRateCenteredContainer)
        btRateContainer = findViewById(R.id.btRateContainer)
        pbLoadingView = findViewById(R.id.pbLoadingView)
        // Tints the indeterminate spinner with the current theme's loading colour by multiplying
        // it over the drawable.
        pbLoadingView?.indeterminateDrawable?.colorFilter = PorterDuffColorFilter(
                Kite.color.get(Application.instance.appData.currentTheme.loadingAnimationColor).toInt(),
                PorterDuff.Mode.MULTIPLY)

        btSendRight = findViewById(R.id.btSendRight)
        btSendRight?.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.buttonTextColor).toInt())
        btSendRight?.background?.setTintList(ColorStateList.valueOf(Kite.color.get(Application.instance.appData.currentTheme.buttonBackgroundColor)))
        // Routes on the float rating. Null or 0 does nothing, so the dialog stays on the first
        // step. Exactly 5.0 sends at once. Anything else, such as 3.0 or 4.5, goes to the feedback
        // step.
        btSendRight?.setOnClickListener {
            val ratingValue = ratingBar?.rating
            if (ratingValue != null) {
                if (ratingValue > 0) {
                    if (ratingValue != 5f) {
                        goToStepLessStars()
                    } else {
                        goToStepSendFullStars()
                    }
                }
            }
        }

        btRateCentered = findViewById(R.id.btRateCentered)
        btRateCentered?.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.buttonTextColor).toInt())
        btRateCentered?.background?.setTintList(ColorStateList.valueOf(Kite.color.get(Application.instance.appData.currentTheme.buttonBackgroundColor)))
        // Opens the store listing and closes the dialog.
        btRateCentered?.setOnClickListener {
            AppUtil.rateAppOnStore(context)
            dismiss()
        }

        btSendCentered = findViewById(R.id.btSendCentered)
        btSendCentered?.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.buttonTextColor).toInt())
        btSendCentered?.background?.setTintList(ColorStateList.valueOf(Kite.color.get(Application.instance.appData.currentTheme.buttonBackgroundColor)))
        // Sends from the feedback step, so the chip and comment entered there go with the rating.
        btSendCentered?.setOnClickListener {
            goToStepSendLessStars()
        }

        btClose = findViewById(R.id.btClose)
        btClose?.setOnClickListener {
            dismiss()
        }

        btCloseDialog = findViewById(R.id.btCloseDialog)
        btCloseDialog?.setOnClickListener {
            dismiss()
        }

        // The tag is the value sent to the service. The string resource is only the text shown on
        // the chip.
        chipCloudLabels.add(ChipCloudItem(0, "price", Kite.string.get(R.string.rating_suggestion_price)))
        chipCloudLabels.add(ChipCloudItem(0, "catalog", Kite.string.get(R.string.rating_suggestion_catalog)))
        chipCloudLabels.add(ChipCloudItem(0, "free-content", Kite.string.get(R.string.rating_suggestion_free_content)))
        chipCloudLabels.add(ChipCloudItem(0, "payment-method", Kite.string.get(R.string.rating_suggestion_payment_method)))
        chipCloudLabels.add(ChipCloudItem(0, "search", Kite.string.get(R.string.rating_suggestion_search)))

        chipCloud = findViewById(R.id.chipCloud)
        // Builds the cloud with the labels from getChipCloudLabelsAsStringList, which keeps the
        // order of chipCloudLabels that index lookups depend on.
        ChipCloud.Configure()
                .chipCloud(chipCloud)
                .selectedColor(Kite.color.get(R.color.deep_orange_400))
                .selectedFontColor(Kite.color.get(R.color.white))
                .deselectedColor(Kite.color.get(R.color.grey_200))
                .deselectedFontColor(Kite.color.get(R.color.grey_500))
                .selectTransitionMS(250)
                .deselectTransitionMS(250)
                .mode(ChipCloud.Mode.REQUIRED)
                .allCaps(false)
                .labels(getChipCloudLabelsAsStringList())
                .gravity(FlowLayout.Gravity.LEFT)
                .textSize(context.resources.getDimensionPixelSize(R.dimen.chip_cloud_item_text_size))
                .verticalSpacing(context.resources.getDimensionPixelSize(R.dimen.chip_cloud_item_vertical_spacing))
                .minHorizontalSpacing(context.resources.getDimensionPixelSize(R.dimen.chip_cloud_item_min_horizontal_spacing))
                .typeface(ResourcesCompat.getFont(context, R.font.roboto_regular))
                .chipListener(object : ChipListener {
                    override fun chipSelected(index: Int) {}
                    override fun chipDeselected(index: Int) {chipSelected = ""}
                })
                .build()

        // Recorded on creation, before any step, so the opening time is stored even if the user
        // closes the dialog straight away.
        SharedDataHelper.setRatingDialogOpenedAt(DateTime.getCurrentDateTime())

        goToStepInitial()

        AppEvents.onRatingDialogOpened()
    }

    /**
     * Cancelling here means a send still in progress when the dialog stops never reaches its
     * success step. The withContext switch to Main fails once the job is cancelled, so the
     * finished flag and finished event are skipped.
     */
    override fun onStop() {
        super.onStop()
        job.cancelChildren()
    }

    /**
     * First screen: the question text, the active rating bar and the row holding the send button.
     */
    private fun goToStepInitial() {
        hideAll()
        tvBeforeRatingText?.setText(R.string.rating_dialog_question)
        ratingBar?.isActivated = true
        mainContainer?.visibility = View.VISIBLE
        tvBeforeRatingText?.visibility = View.VISIBLE
        ratingBar?.visibility = View.VISIBLE
        btRateContainer?.visibility = View.VISIBLE
    }

    /**
     * Hides every view and shows the loading container, then sends in the background. The rating
     * is truncated to an Int, so 5.0 becomes 5. The chip is a tag or "", and the comment is
     * usually empty on this path because the feedback step was never shown.
     */
    private fun goToStepSendFullStars() {
        hideAll()
        loadingContainer?.visibility = View.VISIBLE

        launch(Dispatchers.IO) {
            val chip      = getSelectedChip()
            val rating    = ratingBar?.rating?.toInt() ?: 0
            val comment   = edSuggestionText?.text?.toString() ?: ""

            Logger.d("[RatingDialog : goToStepSendFullStars] Rating: $rating | Chip: $chip | Suggestion: $comment")

            CustomerSystemService.rate(rating, chip, comment)

            // View changes have to run on the main thread, so the success step is switched back to
            // Main.
            withContext(Dispatchers.Main) {
                goToStepFullStarsSuccess()
            }
        }
    }

    /**
     * Same send as the full-star path, but it carries whatever chip and comment the user entered
     * on the feedback step.
     */
    private fun goToStepSendLessStars() {
        hideAll()
        loadingContainer?.visibility = View.VISIBLE

        launch(Dispatchers.IO) {
            val chip      = getSelectedChip()
            val rating    = ratingBar?.rating?.toInt() ?: 0
            val comment    = edSuggestionText?.text?.toString() ?: ""

            Logger.d("[RatingDialog : goToStepSendLessStars] Rating: $rating | Chip: $chip | Suggestion: $comment")

            CustomerSystemService.rate(rating, chip, comment)

            withContext(Dispatchers.Main) {
                goToStepLessStarsSuccess()
            }

        }
    }

    /**
     * Shows the thank-you screen and opens the store listing while the dialog stays open. It then
     * marks the rating as finished and reports the truncated rating.
     */
    internal fun goToStepFullStarsSuccess() {
        hideAll()
        tvTitle?.setText(R.string.rating_dialog_success_title)
        tvBeforeRatingText?.setText(R.string.rating_dialog_success_message)
        mainContainer?.visibility = View.VISIBLE
        tvBeforeRatingText?.visibility = View.VISIBLE
        tvTitle?.visibility = View.VISIBLE
        btCloseDialog?.visibility = View.VISIBLE

        AppUtil.rateAppOnStore(context)
        SharedDataHelper.setRatingDialogFinished(true)

        // The hidden rating bar still holds the value chosen earlier, so it is read again here.
        ratingBar?.let { bar ->
            val rating = bar.rating.toInt()
            AppEvents.onRatingDialogFinished(rating)
        }
    }

    /**
     * Feedback screen for ratings below 5. The rating bar stays visible but is marked not
     * activated, and it is shown with the chip cloud, the suggestion field and the centred send
     * button.
     */
    private fun goToStepLessStars() {
        hideAll()
        tvTitle?.setText(R.string.rating_dialog_question_title)
        tvAfterRatingText?.setText(R.string.rating_dialog_tell_us_message)
        ratingBar?.isActivated = false
        mainContainer?.visibility = View.VISIBLE
        ratingBar?.visibility = View.VISIBLE
        btSendCenteredContainer?.visibility = View.VISIBLE
        tvAfterRatingText?.visibility = View.VISIBLE
        tvTitle?.visibility = View.VISIBLE
        tvOtherSuggestionTitle?.visibility = View.VISIBLE
        edSuggestionText?.visibility = View.VISIBLE
        btCloseDialog?.visibility = View.VISIBLE
        chipCloud?.visibility = View.VISIBLE
    }

    /**
     * Same thank-you screen as the full-star success, but without opening the store.
     */
    internal fun goToStepLessStarsSuccess() {
        hideAll()
        tvTitle?.setText(R.string.rating_dialog_success_title)
        tvBeforeRatingText?.setText(R.string.rating_dialog_success_message)
        mainContainer?.visibility = View.VISIBLE
        tvBeforeRatingText?.visibility = View.VISIBLE
        tvTitle?.visibility = View.VISIBLE
        btCloseDialog?.visibility = View.VISIBLE
        SharedDataHelper.setRatingDialogFinished(true)

        ratingBar?.let { bar ->
            val rating = bar.rating.toInt()
            AppEvents.onRatingDialogFinished(rating)
        }
    }

    /**
     * Every step calls this first. btClose is not touched, so its visibility stays whatever the
     * layout gives it. btRateCenteredContainer is hidden here, and no step shown sets it visible
     * again.
     */
    private fun hideAll() {
        loadingContainer?.visibility = View.GONE
        mainContainer?.visibility = View.GONE
        tvTitle?.visibility = View.GONE
        tvBeforeRatingText?.visibility = View.GONE
        ratingBar?.visibility = View.GONE
        tvAfterRatingText?.visibility = View.GONE
        tvOtherSuggestionTitle?.visibility = View.GONE
        edSuggestionText?.visibility = View.GONE
        btRateContainer?.visibility = View.GONE
        btRateCenteredContainer?.visibility = View.GONE
        btSendCenteredContainer?.visibility = View.GONE
        btCloseDialog?.visibility = View.GONE
        chipCloud?.visibility = View.GONE
    }

    /**
     * Returns the tag of the first selected index, or "" when nothing is selected or the cloud is
     * unbound. For example, a selection of [2] gives "free-content". Indices must stay within
     * chipCloudLabels.
     */
    private fun getSelectedChip() : String {
        val selectedChip = chipCloud?.getSelectedChips()
        return if (selectedChip != null && selectedChip.size > 0) {
            chipCloudLabels[selectedChip[0]].tag
        } else {
            ""
        }
    }

    /**
     * Maps each item to its display text in list order, giving the array the chip cloud is built
     * from.
     */
    private fun getChipCloudLabelsAsStringList() : Array<String> {
        val labels = ArrayList<String>()

        chipCloudLabels.forEach { label ->
            labels.add(label.label)
        }

        return labels.toTypedArray()
    }

}
