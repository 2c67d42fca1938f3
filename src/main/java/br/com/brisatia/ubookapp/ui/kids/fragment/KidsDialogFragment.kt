/*
 * Presents a dialog that draws three distinct number-pad values at random, shows them as words,
 * and asks the user to tap them on a nine-button, three-column pad in the same order. onCreateView
 * shuffles the enum values, keeps the first three as the target sequence in listOfNumbers and
 * writes their words into three text views, then fills the pad and wires the click listener. Each
 * tap that matches a target is appended to listOfClickedNumbers, and after three matches the taps
 * must equal the target in content and order. Success dismisses the dialog and reports source to
 * the host activity; any other outcome clears progress, shakes the grid, rebuilds the adapter and
 * vibrates.
 */
package br.com.brisatia.ubookapp.ui.kids.fragment

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.CombinedVibration
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.KidsDialogNumberPadAdapter
import br.com.brisatia.ubookapp.model.KidsNumberPad
import br.com.brisatia.ubookapp.utils.UIUtil
import com.cioccarellia.kite.Kite

//Classe
//Extends DialogFragment
class KidsDialogFragment : DialogFragment() {

    //Variaveis globais
    private var rvNumberPadKids: RecyclerView? = null
    /**
     * Pad items in fixed order ONE to NINE; the adapter position of a tap indexes straight into
     * this list.
     */
    private var kidsNumberPadArrayList: ArrayList<KidsNumberPad>? = null
    /**
     * After onCreateView this holds only the three drawn values, in the order their words are
     * shown, and serves as the target sequence.
     */
    private var listOfNumbers: ArrayList<KidsNumberPad.KidsNumberPadTypeOfButtons>? = null
    /**
     * Matching taps in the order they were made; cleared on any failed attempt.
     */
    private var listOfClickedNumbers: ArrayList<KidsNumberPad.KidsNumberPadTypeOfButtons>? = null

    private var kidsDialogNumberPadAdapter: KidsDialogNumberPadAdapter? = null
    /**
     * Scratch value shared with handleConvertionArrayToText; holds the word of the most recently
     * converted value.
     */
    private var wordToBeDisplayed: String? = null

    //Views
    private var btNumberPad: Button? = null
    /**
     * Kept as View and cast to TextView only when text is written.
     */
    private var tvRandomNumber1: View? = null
    private var tvRandomNumber2: View? = null
    private var tvRandomNumber3: View? = null

    /**
     * Stored in the arguments Bundle rather than a field, so the value survives fragment
     * recreation; reads 0 when no arguments or key exist.
     */
    var source: Int
        get() = arguments?.getInt(ARG_SOURCE, 0) ?: 0
        set(value) {
            (arguments ?: Bundle().also { arguments = it }).putInt(ARG_SOURCE, value)
        }

    //OnCreateView
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        //Inflate
        val view: View = inflater.inflate(R.layout.kids_fragment_dialog, container, false)

        //Animation
        val animation = AnimationUtils.loadAnimation(
            requireActivity().applicationContext, R.anim.rubber_band_dialog
        )
        // fillAfter is set to false so the view does not keep the animation's final transform once
        // it ends.
        view.startAnimation(animation)
        animation.fillAfter = false

        val btCloseDialog = view.findViewById<View>(R.id.btCloseDialog) as ImageButton
        btCloseDialog.setOnClickListener {
            UIUtil.dismissDialog(dialog)
        }

        //TextView
        tvRandomNumber1 = view.findViewById(R.id.tvRandomNumber1)
        tvRandomNumber2 = view.findViewById(R.id.tvRandomNumber2)
        tvRandomNumber3 = view.findViewById(R.id.tvRandomNumber3)

        // Fresh lists on each view creation, so a recreated view starts a new puzzle with no
        // earlier taps.
        listOfClickedNumbers = ArrayList<KidsNumberPad.KidsNumberPadTypeOfButtons>()
        listOfNumbers = ArrayList<KidsNumberPad.KidsNumberPadTypeOfButtons>()
        listOfNumbers!!.addAll(KidsNumberPad.KidsNumberPadTypeOfButtons.values())

        //Let's shuffle the list:
        listOfNumbers?.shuffle()
        // toTypedArray copies the three values, which matters because subList is a view of
        // listOfNumbers and would not survive the clear below.
        val buttons = listOfNumbers!!.subList(0, 3).toTypedArray()
        val fButton: KidsNumberPad.KidsNumberPadTypeOfButtons = buttons[0]
        val sButton: KidsNumberPad.KidsNumberPadTypeOfButtons = buttons[1]
        val tButton: KidsNumberPad.KidsNumberPadTypeOfButtons = buttons[2]

        //Removing all the numbers from the list:
        listOfNumbers?.clear()

        //Adding numbers to the list:
        listOfNumbers?.add(fButton)
        // Add order fixes the expected tap order, e.g. drawn SEVEN, TWO, FIVE means the user must
        // tap 7, then 2, then 5.
        listOfNumbers?.add(sButton)
        listOfNumbers?.add(tButton)

        // The text views must already be found above, otherwise the safe calls inside leave the
        // words unset.
        handleConvertionArrayToText(fButton, 1)
        handleConvertionArrayToText(sButton, 2)
        handleConvertionArrayToText(tButton, 3)

        //Reference RecyclerView
        rvNumberPadKids = view.findViewById<View>(R.id.rvNumberPad) as RecyclerView
        // The item list must exist before it is filled and handed to the adapter, which
        // dereferences it with !!.
        kidsNumberPadArrayList = ArrayList<KidsNumberPad>()

        //Implementation Adapter
        addNumberTypesFromListToAdapter()
        setReclyclerViewAdapter()

        //Transparent dialog background:
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        //Removing Title from Dialog
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)

        return view
    }


    /**
     * Looks up the localized word for the value through Kite, stores it in wordToBeDisplayed, then
     * writes it to the text view at position 1, 2 or 3.
     */
    fun handleConvertionArrayToText(
        array: KidsNumberPad.KidsNumberPadTypeOfButtons,
        position: Int
    ) {
        when (array) {
            KidsNumberPad.KidsNumberPadTypeOfButtons.ONE -> {
                wordToBeDisplayed = Kite.string.get(R.string.kids_number_pad_number_one)
            }
            KidsNumberPad.KidsNumberPadTypeOfButtons.TWO -> {
                wordToBeDisplayed = Kite.string.get(R.string.kids_number_pad_number_two)
            }
            KidsNumberPad.KidsNumberPadTypeOfButtons.THREE -> {
                wordToBeDisplayed = Kite.string.get(R.string.kids_number_pad_number_three)
            }
            KidsNumberPad.KidsNumberPadTypeOfButtons.FOUR -> {
                wordToBeDisplayed = Kite.string.get(R.string.kids_number_pad_number_four)
            }
            KidsNumberPad.KidsNumberPadTypeOfButtons.FIVE -> {
                wordToBeDisplayed = Kite.string.get(R.string.kids_number_pad_number_five)
            }
            KidsNumberPad.KidsNumberPadTypeOfButtons.SIX -> {
                wordToBeDisplayed = Kite.string.get(R.string.kids_number_pad_number_six)
            }
            KidsNumberPad.KidsNumberPadTypeOfButtons.SEVEN -> {
                wordToBeDisplayed = Kite.string.get(R.string.kids_number_pad_number_seven)
            }
            KidsNumberPad.KidsNumberPadTypeOfButtons.EIGHT -> {
                wordToBeDisplayed = Kite.string.get(R.string.kids_number_pad_number_eight)
            }
            KidsNumberPad.KidsNumberPadTypeOfButtons.NINE -> {
                wordToBeDisplayed = Kite.string.get(R.string.kids_number_pad_number_nine)
            }
        }

        // Any position outside 1 to 3 is ignored, leaving the word unused.
        when (position) {
            1 -> (tvRandomNumber1 as TextView?)?.text = wordToBeDisplayed
            2 -> (tvRandomNumber2 as TextView?)?.text = wordToBeDisplayed
            3 -> (tvRandomNumber3 as TextView?)?.text = wordToBeDisplayed
        }
    }

    //Função - Método para adicionar os números ao recycler view
    private fun addNumberTypesFromListToAdapter() {
        // Clearing first means repeated calls always leave exactly nine items instead of appending
        // duplicates.
        kidsNumberPadArrayList?.clear()

        //Implementação KidsNumberPad
        var kidsNumberPad = KidsNumberPad()
        kidsNumberPad.setTypeOfButton(KidsNumberPad.KidsNumberPadTypeOfButtons.ONE)
        kidsNumberPadArrayList?.add(kidsNumberPad)
        kidsNumberPad = KidsNumberPad()
        kidsNumberPad.setTypeOfButton(KidsNumberPad.KidsNumberPadTypeOfButtons.TWO)
        kidsNumberPadArrayList?.add(kidsNumberPad)
        kidsNumberPad = KidsNumberPad()
        kidsNumberPad.setTypeOfButton(KidsNumberPad.KidsNumberPadTypeOfButtons.THREE)
        kidsNumberPadArrayList?.add(kidsNumberPad)
        kidsNumberPad = KidsNumberPad()
        kidsNumberPad.setTypeOfButton(KidsNumberPad.KidsNumberPadTypeOfButtons.FOUR)
        kidsNumberPadArrayList?.add(kidsNumberPad)
        kidsNumberPad = KidsNumberPad()
        kidsNumberPad.setTypeOfButton(KidsNumberPad.KidsNumberPadTypeOfButtons.FIVE)
        kidsNumberPadArrayList?.add(kidsNumberPad)
        kidsNumberPad = KidsNumberPad()
        kidsNumberPad.setTypeOfButton(KidsNumberPad.KidsNumberPadTypeOfButtons.SIX)
        kidsNumberPadArrayList?.add(kidsNumberPad)
        kidsNumberPad = KidsNumberPad()
        kidsNumberPad.setTypeOfButton(KidsNumberPad.KidsNumberPadTypeOfButtons.SEVEN)
        kidsNumberPadArrayList?.add(kidsNumberPad)
        kidsNumberPad = KidsNumberPad()
        kidsNumberPad.setTypeOfButton(KidsNumberPad.KidsNumberPadTypeOfButtons.EIGHT)
        kidsNumberPadArrayList?.add(kidsNumberPad)
        kidsNumberPad = KidsNumberPad()
        kidsNumberPad.setTypeOfButton(KidsNumberPad.KidsNumberPadTypeOfButtons.NINE)
        kidsNumberPadArrayList?.add(kidsNumberPad)
    }

    //Função - Método para a implementatação do Adapter ao RecyclerView
    private fun setReclyclerViewAdapter() {

        //Implementação Adapter
        kidsDialogNumberPadAdapter = KidsDialogNumberPadAdapter(requireActivity(), kidsNumberPadArrayList!!)
        // Three columns with nine items lay the pad out as three rows of three.
        rvNumberPadKids?.layoutManager = GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false)
        rvNumberPadKids?.adapter = kidsDialogNumberPadAdapter

        //Interação ao pressionar
        kidsDialogNumberPadAdapter?.listener = object : KidsDialogNumberPadAdapter.OnItemClickListener {
            // Runs on every tap; the adapter is rebuilt on failure, and each new adapter gets this
            // listener again.
            override fun onItemClick(view: View, position: Int) {
                // Kept so only a matching button gets its background changed to the clicked
                // drawable.
                btNumberPad = view.findViewById<View>(R.id.numberPad) as Button
                val kidsNumberPad: KidsNumberPad = kidsNumberPadArrayList!![position]

                //Marking the button if its number is one of the drawn numbers
                var errorFlag = false
                // The three drawn values are distinct, so at most one iteration matches and at
                // most one entry is added per tap.
                for (kidsNumbersPad in listOfNumbers!!) {
                    if (kidsNumberPad.getTypeOfButton() === kidsNumbersPad) {
                        listOfClickedNumbers!!.add(kidsNumbersPad)
                        btNumberPad?.setBackgroundResource(R.drawable.kids_number_pad_button_clicked)
                        // errorFlag true means the tap matched a target; if it stays false the
                        // attempt is treated as failed below.
                        errorFlag = true
                    }
                }

                //Check if all numbers are correct and in the right order:
                if (listOfClickedNumbers!!.size == 3) {
                    // Set comparison catches repeated taps, e.g. taps 7, 7, 2 give {7, 2}, which
                    // differs from {7, 2, 5}.
                    val set1 = listOfNumbers?.let { HashSet(it) }
                    val set2 = listOfClickedNumbers?.let { HashSet(it) }
                    if (set1 == set2) {
                        // List equality then checks order, e.g. taps 2, 7, 5 pass the set test but
                        // fail against 7, 2, 5.
                        if (listOfClickedNumbers!! == listOfNumbers) {
                            successNumberPad()
                        } else {
                            errorFlag = false
                        }
                    } else {
                        errorFlag = false
                    }
                }

                //Handling if the user chooses the wrong number:
                if (!errorFlag) {
                    // Dropping all progress means the user restarts the full sequence after any
                    // mistake.
                    listOfClickedNumbers?.clear()
                    val animation =
                        AnimationUtils.loadAnimation(activity, R.anim.shake)
                    rvNumberPadKids?.startAnimation(animation)
                    // Replaces the adapter with a new one over the same nine items, so every pad
                    // item view is bound afresh.
                    setReclyclerViewAdapter()
                    // API 31 and up uses VibratorManager; older versions fall back to Vibrator,
                    // each with a 400 ms one-shot.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        val vibratorManager = activity!!
                            .getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
                        val combinedVibration: CombinedVibration =
                            CombinedVibration.createParallel(
                                VibrationEffect
                                    .createOneShot(400, VibrationEffect.DEFAULT_AMPLITUDE)
                            )
                        vibratorManager.vibrate(combinedVibration)
                    } else {
                        val vibrator = activity!!
                            .getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                        if (vibrator.hasVibrator()) {
                            // VibrationEffect needs API 26; below that the plain duration overload
                            // is used.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                vibrator.vibrate(
                                    VibrationEffect.createOneShot(
                                        400L,
                                        VibrationEffect.DEFAULT_AMPLITUDE
                                    )
                                )
                            } else {
                                vibrator.vibrate(400L)
                            }
                        }
                    }
                }
            }
        }
    }

    //Função - Método para que após o usuario ter acertado
    private fun successNumberPad() {
        // The host activity must implement KidsDialogListener, otherwise this cast throws
        // ClassCastException; a null activity skips the callback.
        val activity = activity as KidsDialogListener?
        UIUtil.dismissDialog(dialog)

        if (activity != null) {
            // Called after dismissal, passing back the source given to newInstance so the host can
            // tell which flow opened the dialog.
            activity!!.onCloseKidsDialogFragment(true, source)
        }
    }

    //Interface para implementar no activity (Onde será inflado)
    interface KidsDialogListener {
        /**
         * Only invoked with success true here; failures never reach the host.
         */
        fun onCloseKidsDialogFragment(success: Boolean, source: Int)
    }

    companion object {

        private const val ARG_SOURCE = "source"

        /**
         * Sets source before the fragment is added, so it is stored in its arguments.
         */
        fun newInstance(source: Int): KidsDialogFragment {
            val frag = KidsDialogFragment()
            frag.source = source
            return frag
        }
    }
}
