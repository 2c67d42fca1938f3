/*
 * Supplies the player Intent for a product, chapter index and list id, or null.
 */
package br.com.brisatia.ubookapp.listener

import android.content.Context
import android.content.Intent
import com.brisatia.domain.Product

interface PlayerSystemServiceShowListener {
    fun getPlayerIntent(context: Context?, product: Product?, chapterIndex: Int, listId: Long): Intent?
}
