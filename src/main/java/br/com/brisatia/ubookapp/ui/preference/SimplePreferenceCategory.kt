/*
 * Recolors the header of a preference category on each bind, using the theme's
 * preferenceTitleTextColor rather than the preferenceTextColor given to ordinary rows. Only the
 * title view is touched; no summary is recolored.
 */
package br.com.brisatia.ubookapp.ui.preference

import android.content.Context
import android.util.AttributeSet
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceViewHolder
import br.com.brisatia.ubookapp.app.Application
import com.cioccarellia.kite.Kite
import android.widget.TextView

class SimplePreferenceCategory : PreferenceCategory {

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}
    constructor(context: Context) : super(context) {}

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        // The non-null cast throws if the category layout has no view with the standard title id.
        val titleView = holder.findViewById(android.R.id.title) as TextView
        titleView.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.preferenceTitleTextColor))
    }

}
