/*
 * Hides the progress dialog, then starts ReaderActivity for the product, list id and preview flag.
 */
package br.com.brisatia.ubookapp.systemservice

import android.content.Context
import android.content.Intent
import br.com.brisatia.ubookapp.ui.activity.ReaderActivity
import br.com.brisatia.ubookapp.utils.UIUtil
import com.brisatia.domain.MyProduct

internal fun openReaderAfterEpub(
    context: Context?,
    myProduct: MyProduct,
    listId: Long,
    isPreview: Boolean
) {
    UIUtil.hideProgressDialog()

    val intent =
        ReaderActivity.newIntent(context, myProduct.product, listId, isPreview)
    // With a null context the intent is still built, but no activity starts.
    context?.startActivity(intent)
}
