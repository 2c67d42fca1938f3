/*
 * Kids version of the player. It reuses PlayerActivity's intent building, back-press lock and
 * billing handling. It differs in three ways: it builds a kids player fragment, it closes that
 * fragment's parental control dialog when the kids dialog closes, and it paints the status and
 * navigation bars with kids colors after the base UI is set up.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.fragment.PlayerFragment
import br.com.brisatia.ubookapp.ui.kids.fragment.KidsDialogFragment
import br.com.brisatia.ubookapp.ui.kids.fragment.KidsPlayerFragment
import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product

class KidsPlayerActivity : PlayerActivity(), KidsDialogFragment.KidsDialogListener {

    override fun getFragmentInstance(): PlayerFragment? {
        // A missing "list-id" extra gives 0. Assigning the inherited fragment field lets
        // PlayerActivity's back-press lock check and the dialog callback below reach this
        // fragment.
        val listId = intent.getLongExtra("list-id", 0L)
        fragment = KidsPlayerFragment.newInstance(listId)
        return fragment
    }

    //region Kids Dialog

    // Closes the parental control dialog when the kids dialog is closed
    override fun onCloseKidsDialogFragment(success: Boolean, source: Int) {
        fragment?.dismissParentalControlDialog()
    }

    //endregion

    //region UI

    override fun createAll() {
        super.createAll()
        getToolbarLayoutForSdk()
    }

    //endregion

    //region Toolbar

    private fun getToolbarLayoutForSdk() {
        // Runs from createAll after the base setup, so these two window colors are the last ones
        // set there.
        window.apply {
            statusBarColor = Kite.color.get(R.color.kidsBackground)
            navigationBarColor = Kite.color.get(R.color.kidsBackgroundFooter)
        }
    }

    //endregion

    companion object {

        fun newIntent(
            context: Context,
            product: Product,
            chapterIndex: Int, listId: Long
        ): Intent {
            return createIntentForClass(
                KidsPlayerActivity::class.java,
                context, product, chapterIndex, null, listId
            )
        }

        /**
         * Opens the player with only a list: product and news item are null and the chapter index
         * is -1.
         */
        fun newIntent(context: Context, listId: Long): Intent {
            return createIntentForClass(
                KidsPlayerActivity::class.java,
                context,
                null,
                -1, null, listId
            )
        }
    }
}
