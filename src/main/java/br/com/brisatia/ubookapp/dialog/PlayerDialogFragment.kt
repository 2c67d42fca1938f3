/*
 * Shows a bottom-anchored list dialog for one of three player settings: playback speed,
 * skip/rewind or sleep timer. newInstance packs the type name, title and option strings into
 * fragment arguments. onViewCreated reads them back, shows the sleep-timer countdown area only for
 * TIME_TO_SLEEP, and hands the options to PlayerDialogAdapter. A tapped row's position goes to
 * listener and the dialog closes. While started, the fragment is subscribed to the default
 * EventBus and rewrites the countdown text from sleep-timer and media-progress events; subclasses
 * change only the layout, through getDialogLayout.
 */
package br.com.brisatia.ubookapp.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.PlayerDialogAdapter
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.PlayerDialogEnum
import br.com.brisatia.ubookapp.event.EventPlayerMediaDataChanged
import br.com.brisatia.ubookapp.event.EventSleepTimerChanged
import br.com.brisatia.ubookapp.utils.PlayerUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class PlayerDialogFragment : DialogFragment() {
    /**
     * Callback the host sets on listener; it receives the index of the tapped row in the option
     * list given to newInstance.
     */
    interface DialogListerner {
        fun onItemClick(position: Int)
    }

    /**
     * Hours, minutes and seconds, each zero-padded to two digits; both countdown handlers share
     * this pattern.
     */
    private val format = "%02d:%02d:%02d"
    var btClose: Button? = null
    private var dialogOptions: ArrayList<String>? = null
    private var dialogType: PlayerDialogEnum? = null

    var listener: DialogListerner? = null

    companion object {
        /**
         * Stores the enum by name, since the Bundle holds plain strings; onViewCreated maps the
         * name back with a when over the three known values.
         */
        fun newInstance(dialogType: PlayerDialogEnum,title: String, dialogOptions: ArrayList<String>): PlayerDialogFragment {
            val frag = PlayerDialogFragment()
            val args = Bundle()
            args.putString("dialogType", dialogType.name)
            args.putStringArrayList("dialogOptions", dialogOptions)
            args.putString("dialogTitle", title)
            frag.arguments = args
            return frag
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The layout comes from getDialogLayout, so a subclass can swap it while reusing all the
        // view wiring in onViewCreated.
        return inflater.inflate(getDialogLayout(), container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        dialog?.window?.attributes?.windowAnimations = R.style.AlertDialog_PlayerSpeed_Animation

        // Anchors the dialog to the bottom edge of the screen.
        dialog?.window?.setGravity(Gravity.BOTTOM)

        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);

        btClose = view.findViewById(R.id.btClose)

        val rvDialogSpeed = view.findViewById<RecyclerView>(R.id.rvSpeed)

        rvDialogSpeed.layoutManager = LinearLayoutManager(this.activity)

        // Forces the list to the full screen width, whatever width the layout itself declares.
        var params = rvDialogSpeed.layoutParams
        params.width = UIUtil.getScreenWidth().toInt()
        rvDialogSpeed.layoutParams = params

        val title = view.findViewById<TextView>(R.id.tvDialogTitle)
        val layoutSleep = view.findViewById<LinearLayout>(R.id.dialogSleepContainer)
        val btnDisable = view.findViewById<Button>(R.id.btDisableSleepTimer)

        val args = arguments;

        dialogOptions = ArrayList()
        dialogOptions = args?.getStringArrayList("dialogOptions")

        title.setText(args?.getString("dialogTitle"))

        // Only the sleep-timer type shows the countdown container and the cancel button; the other
        // two types hide both. A name matching none of the three leaves dialogType null, so the
        // arguments must come from newInstance with a known type.
        when(args?.getString("dialogType")){
            PlayerDialogEnum.PLAYBACK_SPEED.name -> {
                dialogType = PlayerDialogEnum.PLAYBACK_SPEED
                layoutSleep.visibility = View.GONE
                btnDisable.visibility = View.GONE
            }
            PlayerDialogEnum.SKIP_REWIND.name -> {
                dialogType = PlayerDialogEnum.SKIP_REWIND
                layoutSleep.visibility = View.GONE
                btnDisable.visibility = View.GONE
            }
            PlayerDialogEnum.TIME_TO_SLEEP.name -> {
                dialogType = PlayerDialogEnum.TIME_TO_SLEEP
                layoutSleep.visibility = View.VISIBLE
                btnDisable.visibility = View.VISIBLE
            }
        }

        // dialogOptions must be present in the arguments; newInstance always supplies a list.
        val adapter = PlayerDialogAdapter(requireContext(), dialogType!!, dialogOptions!!)

        rvDialogSpeed.adapter = adapter

        // Forwards the tapped row's position to the host first and only then dismisses, so the
        // choice is reported before the dialog closes.
        adapter.listener = object : PlayerDialogAdapter.SpeedDialogListener {
            override fun onItemClick(v: View, position: Int) {
                listener?.onItemClick(position)
                dismiss()
            }
        }

        // Cancels the running sleep timer through PlayerUtil and closes the dialog; this button is
        // visible only for TIME_TO_SLEEP.
        btnDisable?.setOnClickListener{
            PlayerUtil.cancelSleepTimer()
            dismiss()
        }

        btClose?.setOnClickListener {
            dismiss()
        }
    }

    protected open fun getDialogLayout(): Int{
        return R.layout.player_dialog_fragment
    }

    /**
     * Runs on whichever thread posted the event. It splits the remaining milliseconds into whole
     * hours, leftover minutes and leftover seconds. For example, 3,725,000 ms gives 1 h, 62 − 60 =
     * 2 min and 3,725 − 3,720 = 5 s, shown as 01:02:05.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onEventSleepTimerChanged(event: EventSleepTimerChanged) {
        var timer = event.millisUntilFinished

        var countDown = "" + java.lang.String.format(format,
                TimeUnit.MILLISECONDS.toHours(timer),
                TimeUnit.MILLISECONDS.toMinutes(timer) - TimeUnit.HOURS.toMinutes(
                        TimeUnit.MILLISECONDS.toHours(timer)
                ),
                TimeUnit.MILLISECONDS.toSeconds(timer) - TimeUnit.MINUTES.toSeconds(
                        TimeUnit.MILLISECONDS.toMinutes(timer)
                ))

        view?.findViewById<TextView>(R.id.tvDialogCountDown)!!.text = "" + countDown
    }

    /**
     * Delivered on the main thread. Only when end-of-chapter sleep mode is active does the
     * countdown follow media progress. It then shows duration minus current position from the
     * event, formatted the same way as the timer handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventPlayerMediaDataChanged(event: EventPlayerMediaDataChanged) {

        if (Application.instance.playerData.sleepTimeEndChapterActive) {

            val timer = event.duration - event.currentPosition

            val countDown = "" + java.lang.String.format(format,
                    TimeUnit.MILLISECONDS.toHours(timer),
                    TimeUnit.MILLISECONDS.toMinutes(timer) - TimeUnit.HOURS.toMinutes(
                            TimeUnit.MILLISECONDS.toHours(timer)
                    ),
                    TimeUnit.MILLISECONDS.toSeconds(timer) - TimeUnit.MINUTES.toSeconds(
                            TimeUnit.MILLISECONDS.toMinutes(timer)
                    ))

            view?.findViewById<TextView>(R.id.tvDialogCountDown)!!.text = "" + countDown
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with unregister in onStop, so countdown events reach the dialog only while it is
        // started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }
}
