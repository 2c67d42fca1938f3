/*
 * Gives a plain preference row the current theme's text colors: on each bind, after the base
 * Preference fills the row, the title and summary TextViews are recolored through Kite color
 * lookups.
 */
package br.com.brisatia.ubookapp.ui.preference

import android.content.Context
import android.util.AttributeSet
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import br.com.brisatia.ubookapp.app.Application
import com.cioccarellia.kite.Kite
import android.widget.TextView

class SimplePreference : Preference {

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}
    constructor(context: Context) : super(context) {}

    /**
     * Colors are read from currentTheme on every bind rather than cached, so a row bound again
     * after a theme switch picks up the new palette.
     */
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        val titleView = holder.findViewById(android.R.id.title) as TextView
        titleView.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.preferenceTextColor))

        val summaryView = holder.findViewById(android.R.id.summary) as TextView
        summaryView.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.preferenceSummaryTextColor))
    }

}
