/*
 * Lists the text options of a player dialog, one row per string in dialogOptions. For the playback
 * speed dialog, it formats the stored speed the same way as the option labels and gives the
 * matching row a check icon and a highlight color. Row taps go through the public listener with
 * the tapped row's adapter position.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.PlayerDialogEnum

import com.cioccarellia.kite.Kite
import com.brisatia.helper.SharedDataHelper

import java.util.ArrayList

import kotlin.math.roundToInt

class PlayerDialogAdapter(private val context: Context, private val dialogType: PlayerDialogEnum,
                          private val dialogOptions: ArrayList<String>) :
    RecyclerView.Adapter<PlayerDialogAdapter.ViewHolder>() {

    /**
     * This is read at tap time, so it can be assigned at any point before a row is tapped.
     */
    var listener: SpeedDialogListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_player_dialog, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val currentItem = dialogOptions[position]
        holder.tvDialogOptions?.text = currentItem
        holder.tvDialogOptions?.textSize = 14f

        if (dialogType == PlayerDialogEnum.PLAYBACK_SPEED) {
            val playerSpeedValue = SharedDataHelper.getPlayerSpeedValue()
            // A whole-number speed drops its decimals and any other speed keeps them, so 1.0 gives
            // "1x" and 1.5 gives "1.5x". The option strings must match this text exactly to be
            // marked.
            val currentValue = if (playerSpeedValue.rem(1) == 0f)
                "${playerSpeedValue.roundToInt()}x" else "${playerSpeedValue}x"


            if (currentItem == currentValue) {
                // A matched "1x" gets white text and the light check icon, and any other matched
                // speed gets the primary color and the primary check icon.
                if (currentItem == "1x") {
                    holder.tvDialogOptions?.setTextColor(Kite.color[R.color.white])
                    holder.tvDialogOptions?.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.ic_check_dialog_color_light, 0)
                    // setPadding takes raw pixels in the order left, top, right, bottom.
                    holder.tvDialogOptions?.setPadding(48, 0, 12, 0)

                } else {
                    holder.tvDialogOptions?.setTextColor(Kite.color[R.color.colorPrimary])
                    holder.tvDialogOptions?.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.ic_check_dialog_color_primary, 0)
                    holder.tvDialogOptions?.setPadding(48, 0, 12, 0)
                }
            }
        }
    }

    override fun getItemCount() = dialogOptions.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val tvDialogOptions: TextView? = itemView.findViewById(R.id.tvDialogOptions)

        init {
            itemView.setOnClickListener(this)
        }

        /**
         * absoluteAdapterPosition is the index into dialogOptions at the moment of the tap.
         */
        override fun onClick(v: View) {
            listener?.onItemClick(v, absoluteAdapterPosition)
        }
    }

    interface SpeedDialogListener {
        fun onItemClick(v: View, position: Int)
    }
}
