/*
 * Hosts an ebook reader screen with a main reader fragment plus top and bottom option bars.
 * getFragmentInstance reads the product from the launching intent and picks the reader fragment by
 * engine and environment. It also records that fragment as the listener for both option bars.
 * setContentFragment then places the option bars and hands them those listeners. Back presses are
 * forwarded to whichever reader fragment was created.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.ReaderBottomOptionsFragment
import br.com.brisatia.ubookapp.ui.fragment.ReaderTelnetroFragment
import br.com.brisatia.ubookapp.ui.fragment.ReaderPDFFragment
import br.com.brisatia.ubookapp.ui.fragment.ReaderReadium2Fragment
import br.com.brisatia.ubookapp.ui.fragment.ReaderTopOptionsFragment
import br.com.brisatia.ubookapp.utils.ParcelableUtil

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.repository.DownloadRepository

class ReaderActivity : BaseActivity() {
  /**
   * Returns the layout that holds the main, top and bottom fragment containers.
   */
  override fun getActivityLayout(): Int = R.layout.activity_reader

  /**
   * At most one of the three reader references is set, by getFragmentInstance, and onBackPressed
   * checks them in this order.
   */
  private var readerEpubFragment: ReaderTelnetroFragment? = null
  private var readerPDFFragment: ReaderPDFFragment? = null
  private var readerReadium2Fragment: ReaderReadium2Fragment? = null
  var readerTopOptionsFragment: ReaderTopOptionsFragment? = null
  var readerBottomOptionsFragment: ReaderBottomOptionsFragment? = null
  /**
   * The chosen reader fragment serves as both listeners; they stay null when no reader fragment
   * was built.
   */
  private var listenerTop: ReaderTopOptionsFragment.ReaderTopOptionsFragmentListener? = null
  private var listenerBottom: ReaderBottomOptionsFragment.ReaderBottomOptionsFragmentListener? = null

  /**
   * Empty override, so the base activity's orientation handling does nothing on this screen.
   */
  override fun checkOrientation() {}

  /**
   * Returns null when the product extra is missing or unreadable, or when the engine is neither
   * "ebook-epub" nor "ebook-pdf".
   */
  override fun getFragmentInstance(): BaseFragment? {
    val intent = intent
    if (intent.hasExtra(EXTRA_PARAM_PRODUCT)) {
      val product = ParcelableUtil.getParcelable<Product>(intent, EXTRA_PARAM_PRODUCT)
      if (product != null) {
        // A missing list id reads as 0, and a missing preview flag reads as false.
        val listId = intent.getLongExtra(EXTRA_PARAM_LIST_ID, 0)
        val download = DownloadRepository.findByCatalogId(product.catalogId)
        val previewMode = intent.getBooleanExtra(EXTRA_PARAM_PREVIEW_MODE, false)
        val appData = Application.instance.appData

        // Stores the engine in the shared reader settings before a fragment is chosen;
        // readerSettings must already be non-null here.
        appData.readerSettings!!.engine = product.engine

        // Both epub branches require a download record for the product's catalog id, because the
        // non-null assertion throws otherwise.
        if (product.engine == "ebook-epub") {
          if (EnvironmentHelper.isBrisatia()) {
            return ReaderTelnetroFragment.newInstance(product, download!!, listId, previewMode).apply {
              readerEpubFragment = this
              listenerBottom = this
              listenerTop = this
            }
          } else {
            return ReaderReadium2Fragment.newInstance(product, download!!, listId, previewMode).apply {
              readerReadium2Fragment = this
              listenerBottom = this
              listenerTop = this
            }
          }
        }

        if (product.engine == "ebook-pdf") {
          // The PDF reader receives the download as it is, which may be null.
          return ReaderPDFFragment.newInstance(product, download, listId, previewMode).apply {
            readerPDFFragment = this
            listenerBottom = this
            listenerTop = this
          }
        }
      }
    }
    return null
  }

  /**
   * The top and bottom bars are added after the base content, so they see listeners that
   * getFragmentInstance has already set.
   */
  override fun setContentFragment() {
    super.setContentFragment()

    setContentFragmentTop()
    setContentFragmentBottom()
  }

  private fun setContentFragmentTop() {
    readerTopOptionsFragment = ReaderTopOptionsFragment.newInstance()
    // If getFragmentInstance has not run yet, the top bar gets a null listener.
    readerTopOptionsFragment?.setListener(listenerTop)
    val fm = supportFragmentManager
    fm.beginTransaction().replace(R.id.fragment_content_top, readerTopOptionsFragment!!).commit()
  }

  private fun setContentFragmentBottom() {
    readerBottomOptionsFragment = ReaderBottomOptionsFragment.newInstance()
    readerBottomOptionsFragment?.setListener(listenerBottom)
    val intent = intent
    if (intent.hasExtra(EXTRA_PARAM_PRODUCT)) {
      val product = ParcelableUtil.getParcelable<Product>(intent, EXTRA_PARAM_PRODUCT)
      if (product != null) {
        // The container height is set only for the two supported engines; for any other engine it
        // keeps its layout height.
        val ifEpubOrPdfHideOptions = product.engine == "ebook-epub" || product.engine == "ebook-pdf"

        if (ifEpubOrPdfHideOptions) {
          val height = Kite.dimension.get(R.dimen.reader_options_bottom_fragment_height)
          // Converting to Int truncates, so 56.7 becomes 56 pixels.
          val heightPx = height.toFloat().toInt()
          findViewById<View>(R.id.fragment_content_bottom).layoutParams.height = heightPx
        }

        val fm = supportFragmentManager
        fm.beginTransaction().replace(R.id.fragment_content_bottom, readerBottomOptionsFragment!!).commit()
      }
    }
  }

  /**
   * There is no super call, so when no reader fragment exists, back does nothing here.
   */
  override fun onBackPressed() {
    if (readerEpubFragment != null) {
      readerEpubFragment!!.onBackPressed()
    } else if (readerReadium2Fragment != null) {
      readerReadium2Fragment?.onBackPressed()
    } else if (readerPDFFragment != null) {
      readerPDFFragment?.onBackPressed()
    }
  }

  companion object {
    const val EXTRA_PARAM_PRODUCT = "product"
    const val EXTRA_PARAM_LIST_ID = "list-id"
    const val EXTRA_PARAM_PREVIEW_MODE = "preview-mode"
    /**
     * The product goes in as a parcelable, read back by getFragmentInstance and
     * setContentFragmentBottom.
     */
    fun newIntent(context: Context?, product: Product?, listId: Long, isPreview: Boolean): Intent {
      val intent = Intent(context, ReaderActivity::class.java)
      intent.putExtra(EXTRA_PARAM_PRODUCT, product)
      intent.putExtra(EXTRA_PARAM_LIST_ID, listId)
      intent.putExtra(EXTRA_PARAM_PREVIEW_MODE, isPreview)
      return intent
    }

    /**
     * This intent carries no extras, so getFragmentInstance returns null for it.
     */
    fun newIntent(context: Context?): Intent = Intent(context, ReaderActivity::class.java)
  }
}
