/*
 * Binds each DialogOptions entry to a list_item_player_dialog row and passes taps to an optional
 * listener. The list is read at bind time, so the adapter must be notified before changes to it
 * appear.
 */
package br.com.brisatia.ubookapp.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.model.DialogOptions

/**
 * Rows of the player's options dialog, each an icon and a title; a tap reports the row's
 * position.
 */
class PlayerOptionsDialogAdapter(private val dialogOptions: ArrayList<DialogOptions>) :
    RecyclerView.Adapter<PlayerOptionsDialogAdapter.ViewHolder>() {

    /**
     * While null, taps are ignored; the dialog sets it to learn which option was picked.
     */
    var listener: PlayerOptionsListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_player_dialog, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val option = dialogOptions[position]
        holder.tvDialogOptions?.text = option.title
        // The icon is a drawable resource id drawn at the row's start; the zeros leave the top,
        // end and bottom slots empty.
        holder.tvDialogOptions?.setCompoundDrawablesWithIntrinsicBounds(option.icon, 0, 0, 0)
    }

    override fun getItemCount() = dialogOptions.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val tvDialogOptions: TextView? = itemView.findViewById(R.id.tvDialogOptions)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // absoluteAdapterPosition can be RecyclerView.NO_POSITION (-1) while a row is being
            // removed or rebound, so the listener must check for it before indexing.
            listener?.onItemClick(v, absoluteAdapterPosition)
        }
    }

    interface PlayerOptionsListener {
        fun onItemClick(v: View, position: Int)
    }
}
