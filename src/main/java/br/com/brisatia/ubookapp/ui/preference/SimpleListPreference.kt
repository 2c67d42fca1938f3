/*
 * Applies the current theme's preference title and summary colors to a list preference row every
 * time the row is bound, after the stock ListPreference binding has filled in its texts.
 */
package br.com.brisatia.ubookapp.ui.preference

import android.content.Context
import android.util.AttributeSet
import androidx.preference.ListPreference
import androidx.preference.PreferenceViewHolder
import br.com.brisatia.ubookapp.app.Application
import com.cioccarellia.kite.Kite
import android.widget.TextView

class SimpleListPreference : ListPreference {

    /**
     * Only the two- and one-argument constructors exist, so no default style attribute can be
     * passed through.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}
    constructor(context: Context) : super(context) {}

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        val titleView = holder.findViewById(android.R.id.title) as TextView
        titleView.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.preferenceTextColor))

        val summaryView = holder.findViewById(android.R.id.summary) as TextView
        summaryView.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.preferenceSummaryTextColor))
    }

}
