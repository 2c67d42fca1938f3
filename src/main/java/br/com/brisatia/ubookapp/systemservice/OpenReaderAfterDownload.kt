/*
 * Closes the progress dialog and opens the reader for a downloaded product, passing the list id
 * and preview flag on to the reader's intent.
 */
package br.com.brisatia.ubookapp.systemservice

import android.content.Context

import br.com.brisatia.ubookapp.ui.activity.ReaderActivity
import br.com.brisatia.ubookapp.utils.UIUtil

import com.brisatia.domain.MyProduct

internal fun openReaderAfterDownload(context: Context?, myProduct: MyProduct, listId: Long, isPreview: Boolean) {
    UIUtil.hideProgressDialog()
    val intent = ReaderActivity.newIntent(
            context = context,
            product = myProduct.product,
            listId = listId,
            isPreview = isPreview
    )

    // With a null context the intent is still built, but no activity starts.
    context?.startActivity(intent)
}
