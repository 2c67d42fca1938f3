/*
 * Shows kids number pad buttons, one per KidsNumberPad entry, and reports taps by position. Each
 * ViewHolder registers itself as its button's click handler once, when it is created.
 * onBindViewHolder only sets the label and accessibility text, so rebinding a recycled holder
 * never stacks extra listeners.
 */
package br.com.brisatia.ubookapp.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.model.KidsNumberPad

import com.cioccarellia.kite.Kite

class KidsDialogNumberPadAdapter(private val context: Context,
                                 private val kidsNumberPadList: ArrayList<KidsNumberPad>) :
    RecyclerView.Adapter<KidsDialogNumberPadAdapter.ViewHolder>() {

    var listener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val mView: View = LayoutInflater.from(parent.context)
            .inflate(
                R.layout.kids_number_pad, parent, false
            )
        return ViewHolder(mView)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val numberPad: KidsNumberPad = kidsNumberPadList[position]
           // The label is the entry's typeOfButton turned into a string.
           holder.numberPad?.text = "${numberPad?.typeOfButton}"

       // Accessibility text counts from 1, so the button at position 0 is announced with 1.
       val child_number_description = String.format(Kite.string.get(
                R.string.accessibility_kids_loadable_image_buttons_for_my_product_numberpad_button), "${position + 1}")

       holder.numberPad?.contentDescription = child_number_description

    }

    override fun getItemCount(): Int {
        return kidsNumberPadList!!.size
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {

        var numberPad: Button? = null

        init {
            numberPad = itemView.findViewById(R.id.numberPad) as Button?
            numberPad?.setOnClickListener(this)
        }


        /**
         * Forwards the holder's current absolute position, which can be RecyclerView.NO_POSITION
         * while the item is being removed; taps are dropped while listener is null.
         */
        override fun onClick(v: View) {
            if (listener != null) {
                listener!!.onItemClick(v, absoluteAdapterPosition)
            }
        }

    }
}
