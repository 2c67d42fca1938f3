/*
 * Shows a list of player actions and reports the tapped row's position to listener before
 * dismissing. onViewCreated builds the rows in code. Download is always first, and share is added
 * second only when EnvironmentUtil.canShareContent is true, so position 1 exists only in that
 * case. Unlike the other player dialogs, it takes no arguments and subscribes to no events.
 */
package br.com.brisatia.ubookapp.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.PlayerOptionsDialogAdapter
import br.com.brisatia.ubookapp.model.DialogOptions
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import com.cioccarellia.kite.Kite

class PlayerOptionsDialogFragment : DialogFragment() {
    /**
     * Host callback: position 0 is download, and 1 is share when share is shown.
     */
    interface PlayerOptionsListener {
        fun onItemClick(position: Int)
    }

    var listener: PlayerOptionsListener? = null

    companion object {
        fun newInstance(): PlayerOptionsDialogFragment {
            return PlayerOptionsDialogFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_player_options, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Clears the window background so only the inflated layout's own background is visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);

        val rvDialogOptions = view.findViewById<RecyclerView>(R.id.rvDialogOptions)

        rvDialogOptions.layoutManager = LinearLayoutManager(this.activity)

        // Each row pairs a drawable resource with a title resolved from string resources through
        // Kite.
        val optionDownload = DialogOptions()
        optionDownload.icon = R.drawable.ic_player_download
        optionDownload.title = Kite.string.get(R.string.player_option_download)

        val optionShare = DialogOptions()
        optionShare.icon = R.drawable.ic_player_share
        optionShare.title = Kite.string.get(R.string.player_option_share)

        val options = ArrayList<DialogOptions>()
        options.add(optionDownload)
        if(EnvironmentUtil.canShareContent){
            options.add(optionShare)
        }

        val adapter = PlayerOptionsDialogAdapter(options)

        rvDialogOptions.adapter = adapter

        // Forwards the position first, then closes the dialog.
        adapter.listener = object : PlayerOptionsDialogAdapter.PlayerOptionsListener {
            override fun onItemClick(v: View, position: Int) {
                listener?.onItemClick(position)
                dismiss()
            }
        }
    }
}
