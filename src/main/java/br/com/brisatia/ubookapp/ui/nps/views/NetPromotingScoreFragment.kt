/*
 * Shows a dialog in which the user picks a score from 0 to 10 and sends it through
 * NetPromotingScoreViewModel. Each option is a clickable layout whose tag holds its score. A click
 * stores that score in rating, greys every option, colours only the chosen one and enables the
 * submit button. Submitting records an analytics event and passes rating to the view model. The
 * fragment observes the view model's data flow and, on LOAD_SUCCESS, shows a confirmation toast
 * and closes the dialog.
 */
package br.com.brisatia.ubookapp.ui.nps.views

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.extensions.getViewModelFactory
import br.com.brisatia.ubookapp.ui.nps.viewmodels.NetPromotingScoreViewModel
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.LoggerUtil

import com.cioccarellia.kite.Kite

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class NetPromotingScoreFragment : DialogFragment() {

    /**
     * Submit button, disabled until an option is chosen; nullable because it is only assigned in
     * onCreateView.
     */
    private var btSubmit: Button? = null

    /**
     * Score last chosen by a click, read by putColorNps and by the submit handler. It starts at 0,
     * but the submit button stays disabled until a click overwrites it, so the submit handler
     * never sends this initial value.
     */
    private var rating = 0

    /**
     * Icons of the eleven options, indexed by score; putColorNps and putColorNpsDisabled tint
     * them, and the safe calls skip any the layout does not contain.
     */
    private var ivNps0: ImageView? = null
    private var ivNps1: ImageView? = null
    private var ivNps2: ImageView? = null
    private var ivNps3: ImageView? = null
    private var ivNps4: ImageView? = null
    private var ivNps5: ImageView? = null
    private var ivNps6: ImageView? = null
    private var ivNps7: ImageView? = null
    private var ivNps8: ImageView? = null
    private var ivNps9: ImageView? = null
    private var ivNps10: ImageView? = null

    /**
     * Labels of the eleven options, recoloured together with the icon of the same index.
     */
    private var tvNps0: TextView? = null
    private var tvNps1: TextView? = null
    private var tvNps2: TextView? = null
    private var tvNps3: TextView? = null
    private var tvNps4: TextView? = null
    private var tvNps5: TextView? = null
    private var tvNps6: TextView? = null
    private var tvNps7: TextView? = null
    private var tvNps8: TextView? = null
    private var tvNps9: TextView? = null
    private var tvNps10: TextView? = null

    private val viewModel: NetPromotingScoreViewModel by viewModels { getViewModelFactory() }

    /**
     * Runtime simple class name, used as the log tag in updateView.
     */
    private var CLASS_NAME = this.javaClass.simpleName

    companion object {

        @JvmStatic
        fun newInstance() =
            NetPromotingScoreFragment().apply {
                // Arguments are an empty Bundle, so the dialog needs no input to be created.
                arguments = Bundle()
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is built, so it goes in onCreate; it applies the
        // transparent theme to the dialog window.
        setStyle(STYLE_NORMAL, R.style.Theme_Transparent);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Gives the button its disabled look (white text), not just isEnabled = false.
        setButtonSubmitEnabled(false)
        // Collection needs viewLifecycleOwner, which exists only once the view is created. It is
        // started before onFragmentVisible so the fragment is already collecting when the view
        // model is told the dialog is visible.
        initObservers()
        viewModel.onFragmentVisible()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_nps, container, true) as ViewGroup

        // Closing sends nothing and records no finished event.
        view.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }

        btSubmit = view.findViewById(R.id.btSubmit)
        btSubmit?.isEnabled = false
        btSubmit?.setOnClickListener {
            // The event is logged before the submit call, so it is recorded even if submitting
            // later fails.
            AppEvents.onNPSDialogFinished(rating)
            viewModel.submitNPS(rating)
        }

        // the score of each option is stored in the tag of its clickable layout
        val onClickListenerNps = View.OnClickListener {
            // Views without a tag are ignored. A tag that is not an integer string makes toInt
            // throw NumberFormatException.
            if (it.tag != null) {
                rating = it.tag.toString().toInt()
                // Order matters: every option is reset to grey first, so only the new choice stays
                // coloured. For example, picking a layout tagged "7" then "3" leaves option 7 grey
                // and option 3 coloured with nps_3 and white text.
                putColorNpsDisabled()
                putColorNps()
                // Once any option is chosen, the button stays enabled, because no path disables it
                // again.
                setButtonSubmitEnabled(true)
            }
        }

        ivNps0 = view.findViewById(R.id.ivNps0)
        ivNps1 = view.findViewById(R.id.ivNps1)
        ivNps2 = view.findViewById(R.id.ivNps2)
        ivNps3 = view.findViewById(R.id.ivNps3)
        ivNps4 = view.findViewById(R.id.ivNps4)
        ivNps5 = view.findViewById(R.id.ivNps5)
        ivNps6 = view.findViewById(R.id.ivNps6)
        ivNps7 = view.findViewById(R.id.ivNps7)
        ivNps8 = view.findViewById(R.id.ivNps8)
        ivNps9 = view.findViewById(R.id.ivNps9)
        ivNps10 = view.findViewById(R.id.ivNps10)

        tvNps0 = view.findViewById(R.id.tvNps0)
        tvNps1 = view.findViewById(R.id.tvNps1)
        tvNps2 = view.findViewById(R.id.tvNps2)
        tvNps3 = view.findViewById(R.id.tvNps3)
        tvNps4 = view.findViewById(R.id.tvNps4)
        tvNps5 = view.findViewById(R.id.tvNps5)
        tvNps6 = view.findViewById(R.id.tvNps6)
        tvNps7 = view.findViewById(R.id.tvNps7)
        tvNps8 = view.findViewById(R.id.tvNps8)
        tvNps9 = view.findViewById(R.id.tvNps9)
        tvNps10 = view.findViewById(R.id.tvNps10)

        val clNps0 = view.findViewById<ConstraintLayout>(R.id.clNps0)
        val clNps1 = view.findViewById<ConstraintLayout>(R.id.clNps1)
        val clNps2 = view.findViewById<ConstraintLayout>(R.id.clNps2)
        val clNps3 = view.findViewById<ConstraintLayout>(R.id.clNps3)
        val clNps4 = view.findViewById<ConstraintLayout>(R.id.clNps4)
        val clNps5 = view.findViewById<ConstraintLayout>(R.id.clNps5)
        val clNps6 = view.findViewById<ConstraintLayout>(R.id.clNps6)
        val clNps7 = view.findViewById<ConstraintLayout>(R.id.clNps7)
        val clNps8 = view.findViewById<ConstraintLayout>(R.id.clNps8)
        val clNps9 = view.findViewById<ConstraintLayout>(R.id.clNps9)
        val clNps10 = view.findViewById<ConstraintLayout>(R.id.clNps10)

        // All eleven layouts share one listener; the score comes from each layout's tag, not from
        // which view was found.
        clNps0.setOnClickListener(onClickListenerNps)
        clNps1.setOnClickListener(onClickListenerNps)
        clNps2.setOnClickListener(onClickListenerNps)
        clNps3.setOnClickListener(onClickListenerNps)
        clNps4.setOnClickListener(onClickListenerNps)
        clNps5.setOnClickListener(onClickListenerNps)
        clNps6.setOnClickListener(onClickListenerNps)
        clNps7.setOnClickListener(onClickListenerNps)
        clNps8.setOnClickListener(onClickListenerNps)
        clNps9.setOnClickListener(onClickListenerNps)
        clNps10.setOnClickListener(onClickListenerNps)

        return view
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the opened event fires again if the dialog comes back from the
        // background.
        AppEvents.onNPSDialogOpened()
    }

    private fun putColorNps() {
        // Only the option matching rating gets its own colour. A rating outside 0..10 matches no
        // branch and leaves every option grey.
        when (rating) {
            0 -> {
                // MULTIPLY multiplies the icon's pixels by the colour, so light parts of the
                // drawable take on nps_N while transparent parts stay transparent.
                ivNps0?.setColorFilter(Kite.color[R.color.nps_0], PorterDuff.Mode.MULTIPLY)
                tvNps0?.setTextColor(Kite.color[R.color.white])
            }
            1 -> {
                ivNps1?.setColorFilter(Kite.color[R.color.nps_1], PorterDuff.Mode.MULTIPLY)
                tvNps1?.setTextColor(Kite.color[R.color.white])
            }
            2 -> {
                ivNps2?.setColorFilter(Kite.color[R.color.nps_2], PorterDuff.Mode.MULTIPLY)
                tvNps2?.setTextColor(Kite.color[R.color.white])
            }
            3 -> {
                ivNps3?.setColorFilter(Kite.color[R.color.nps_3], PorterDuff.Mode.MULTIPLY)
                tvNps3?.setTextColor(Kite.color[R.color.white])
            }
            4 -> {
                ivNps4?.setColorFilter(Kite.color[R.color.nps_4], PorterDuff.Mode.MULTIPLY)
                tvNps4?.setTextColor(Kite.color[R.color.white])
            }
            5 -> {
                ivNps5?.setColorFilter(Kite.color[R.color.nps_5], PorterDuff.Mode.MULTIPLY)
                tvNps5?.setTextColor(Kite.color[R.color.white])
            }
            6 -> {
                ivNps6?.setColorFilter(Kite.color[R.color.nps_6], PorterDuff.Mode.MULTIPLY)
                tvNps6?.setTextColor(Kite.color[R.color.white])
            }
            7 -> {
                ivNps7?.setColorFilter(Kite.color[R.color.nps_7], PorterDuff.Mode.MULTIPLY)
                tvNps7?.setTextColor(Kite.color[R.color.white])
            }
            8 -> {
                ivNps8?.setColorFilter(Kite.color[R.color.nps_8], PorterDuff.Mode.MULTIPLY)
                tvNps8?.setTextColor(Kite.color[R.color.white])
            }
            9 -> {
                ivNps9?.setColorFilter(Kite.color[R.color.nps_9], PorterDuff.Mode.MULTIPLY)
                tvNps9?.setTextColor(Kite.color[R.color.white])
            }
            10 -> {
                ivNps10?.setColorFilter(Kite.color[R.color.nps_10], PorterDuff.Mode.MULTIPLY)
                tvNps10?.setTextColor(Kite.color[R.color.white])
            }
        }
    }

    /**
     * Resets all eleven icons to grey_300 and all labels to grey_500. It is the baseline that
     * putColorNps draws the single selection over.
     */
    private fun putColorNpsDisabled() {
        ivNps0?.setColorFilter(Kite.color[R.color.grey_300], PorterDuff.Mode.MULTIPLY)
        ivNps1?.setColorFilter(Kite.color[R.color.grey_300], PorterDuff.Mode.MULTIPLY)
        ivNps2?.setColorFilter(Kite.color[R.color.grey_300], PorterDuff.Mode.MULTIPLY)
        ivNps3?.setColorFilter(Kite.color[R.color.grey_300], PorterDuff.Mode.MULTIPLY)
        ivNps4?.setColorFilter(Kite.color[R.color.grey_300], PorterDuff.Mode.MULTIPLY)
        ivNps5?.setColorFilter(Kite.color[R.color.grey_300], PorterDuff.Mode.MULTIPLY)
        ivNps6?.setColorFilter(Kite.color[R.color.grey_300], PorterDuff.Mode.MULTIPLY)
        ivNps7?.setColorFilter(Kite.color[R.color.grey_300], PorterDuff.Mode.MULTIPLY)
        ivNps8?.setColorFilter(Kite.color[R.color.grey_300], PorterDuff.Mode.MULTIPLY)
        ivNps9?.setColorFilter(Kite.color[R.color.grey_300], PorterDuff.Mode.MULTIPLY)
        ivNps10?.setColorFilter(Kite.color[R.color.grey_300], PorterDuff.Mode.MULTIPLY)
        tvNps0?.setTextColor(Kite.color[R.color.grey_500])
        tvNps1?.setTextColor(Kite.color[R.color.grey_500])
        tvNps2?.setTextColor(Kite.color[R.color.grey_500])
        tvNps3?.setTextColor(Kite.color[R.color.grey_500])
        tvNps4?.setTextColor(Kite.color[R.color.grey_500])
        tvNps5?.setTextColor(Kite.color[R.color.grey_500])
        tvNps6?.setTextColor(Kite.color[R.color.grey_500])
        tvNps7?.setTextColor(Kite.color[R.color.grey_500])
        tvNps8?.setTextColor(Kite.color[R.color.grey_500])
        tvNps9?.setTextColor(Kite.color[R.color.grey_500])
        tvNps10?.setTextColor(Kite.color[R.color.grey_500])
    }

    /**
     * Only the text colour differs between the two states: the theme's button text colour when
     * enabled, white when disabled. The background is tinted with the theme's button background
     * colour in both cases.
     */
    private fun setButtonSubmitEnabled(enabled: Boolean, ) {

        if (enabled) {
            btSubmit?.setTextColor(Kite.color[Application.instance.appData.currentTheme.buttonTextColor])
            btSubmit?.background?.setTintList(ColorStateList.valueOf(Kite.color[Application.instance.appData.currentTheme.buttonBackgroundColor]))
        } else {
            btSubmit?.setTextColor(Kite.color[R.color.white])
            btSubmit?.background?.setTintList(ColorStateList.valueOf(Kite.color[Application.instance.appData.currentTheme.buttonBackgroundColor]))
        }

        // The enabled flag is set after the colours, so tapping follows the state just shown.
        btSubmit?.isEnabled = enabled
    }

    private fun initObservers() {

        // Null emissions are skipped; every non-null value goes to updateView.
        viewModel.data.onEach { data ->
            data?.let {
                updateView(it)
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun updateView(data: NetPromotingScoreViewModel.NetPromotingScoreData) {

        // LOAD_SUCCESS is the only status that closes the dialog; any other status is logged as an
        // error, and the dialog stays open so the user can submit again.
        when (data.status) {
            ViewModelDataStatusEnum.LOAD_SUCCESS -> {
                // The toast is shown before dismiss, while context is still attached.
                Toast.makeText(context, Kite.string[R.string.message_nps_sent], Toast.LENGTH_SHORT).show()
                dismiss()
            }
            else -> {
                LoggerUtil.errorFromClass(CLASS_NAME, "updateView", "Status is not implemented: ${data.status}")
            }
        }
    }
}
