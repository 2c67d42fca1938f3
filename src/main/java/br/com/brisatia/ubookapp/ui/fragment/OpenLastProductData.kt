/*
 * Opens the product that a saved last-product record points to: it fetches the product with its
 * chapters, then on the main thread either opens it through AppUtil.openProduct or shows the
 * response's error message. In both branches the progress dialog is hidden before anything else is
 * shown.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.content.Context

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.brisatia.domain.LastProduct
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.systemservice.ProductSystemService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun openLastProductData(lastProduct: LastProduct, context: Context) {
    // This fetch runs in the caller's coroutine context, and only the work after it is moved to
    // the main thread.
    val data = ProductSystemService.get(lastProduct.catalogId, false, true)
    withContext(Dispatchers.Main) {
        if (data.response.success) {
            var chapter: ProductChapter? = null
            // A chapter is looked up only for podcast products, and the first chapter whose id
            // matches ends the loop. For any other product, or when no chapter id matches, chapter
            // stays null.
            if (ProductHelper.isPodcastType(data.product) && lastProduct.catalogId > 0) {
                for (chapterFor: ProductChapter in data.chapters) {
                    if (chapterFor.chapterId == lastProduct.chapterId) {
                        chapter = chapterFor
                        break
                    }
                }
            }
            UIUtil.hideProgressDialog()
            val isPreview = CustomerHelper.needUsePreview(data.product, chapter)
            AppUtil.openProduct(context, data.product, -1, chapter, isPreview, -1, true, "LatestProduct", ReferenceAction("last-product", "principal"), ReferenceScreen("last-product", "principal"), null, ReferenceAction("last-product", "pricing-page"), ReferenceScreen("last-product", "principal"), null)
        } else {
            UIUtil.hideProgressDialog()
            val errorMessage = ResponseUtils.getResponseMessage(data.response)
            UIUtil.showErrorDialog(context, Kite.string.get(R.string.dialog_title), errorMessage)
        }
    }
}
