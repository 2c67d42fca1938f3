/*
 * Recolors a checkbox preference row each time it is bound, taking the title, summary and checkbox
 * tint colors from the app's current theme through Kite color lookups. The stock
 * CheckBoxPreference binding runs first, and the colors are then laid over it.
 */
package br.com.brisatia.ubookapp.ui.preference

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.CheckBox
import androidx.core.widget.CompoundButtonCompat
import androidx.preference.CheckBoxPreference
import androidx.preference.PreferenceViewHolder
import br.com.brisatia.ubookapp.app.Application
import com.cioccarellia.kite.Kite
import android.widget.TextView

class SimpleCheckBoxPreference : CheckBoxPreference {

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}
    constructor(context: Context) : super(context) {}

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        // The superclass binding must run first so the title, summary and checkbox views are
        // filled before they are recolored; each non-null cast throws if the layout lacks that
        // standard id.
        super.onBindViewHolder(holder)

        val titleView = holder.findViewById(android.R.id.title) as TextView
        titleView.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.preferenceTextColor))

        val summaryView = holder.findViewById(android.R.id.summary) as TextView
        summaryView.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.preferenceSummaryTextColor))

        val checkBox = holder.findViewById(android.R.id.checkbox) as CheckBox
        // A single-color ColorStateList gives the checked and unchecked states the same theme
        // tint.
        CompoundButtonCompat.setButtonTintList(checkBox, ColorStateList.valueOf(Kite.color.get(Application.instance.appData.currentTheme.checkboxColor)))
    }

}
