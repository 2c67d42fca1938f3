/*
 * Resolves the last product's radio channel through the system service and shows it on the main
 * thread; a null product does nothing.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.content.Context
import com.brisatia.domain.LastProduct
import com.brisatia.systemservice.RadioSystemService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainFragment.openLastProductChannel(lastProduct: LastProduct?, context: Context) {
    lastProduct?.run {
        RadioSystemService.getChannelById(radioChannelId).run {
            // A channel id of zero or below means nothing is shown.
            if (channel.id > 0)
                withContext(Dispatchers.Main) {
                    // Skipped when the fragment has no activity.
                    activity?.let { showRadioChannel(context, this@run) }
                }
        }
    }
}
