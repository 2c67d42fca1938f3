/*
 * Both callbacks receive the tapped chapter and its row position. The view may be null.
 */
package br.com.brisatia.ubookapp.listener

import android.view.View
import com.brisatia.domain.ProductChapter

/**
 * Clicks on a chapter row of ChapterListAdapter.
 */
interface ChapterListListener {
    fun onClick(view: View?, chapter: ProductChapter, position: Int)
    fun onLongClick(view: View?, chapter: ProductChapter, position: Int)
}
