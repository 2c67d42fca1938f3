/*
 * Maps each currency to a locale that uses it, so that a currency code can be shown with that
 * locale's symbol; the map is built once, when the object is first initialized.
 */
package br.com.brisatia.ubookapp.utils

import java.util.Currency
import java.util.Locale
import java.util.SortedMap
import java.util.TreeMap

object CurrencyUtils {
    var currencyLocaleMap: SortedMap<Currency, Locale>? = null

    init {
        currencyLocaleMap = TreeMap { first: Currency, second: Currency ->
            first.currencyCode.compareTo(second.currencyCode)
        }
        for (locale in Locale.getAvailableLocales()) {
            // Locales for which Currency.getInstance throws are skipped. When several locales
            // share a currency, the locale listed last replaces the earlier ones.
            try {
                val currency = Currency.getInstance(locale)
                currencyLocaleMap!![currency] = locale
            } catch (e: Exception) {
            }
        }
    }

    fun getCurrencySymbol(currencyCode: String): String {
        val currency = Currency.getInstance(currencyCode)
        return currency.getSymbol(currencyLocaleMap!![currency])
    }
}
