/*
 * Adapts the shared player screen for the kids area by overriding hooks of PlayerFragment: it
 * swaps in kids icons and layout, hides the shadows, the bookmark controls and the menu button,
 * paints a fixed background color, and sends chapter lists to the kids chapter activity. Locking
 * passes straight to the parent. An unlock request opens a parental dialog instead whenever the
 * inherited locked flag is set.
 */
package br.com.brisatia.ubookapp.ui.kids.fragment

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.dialog.PlayerDialogFragment
import br.com.brisatia.ubookapp.dialog.PlayerDialogKidsFragment
import br.com.brisatia.ubookapp.enums.PlayerDialogEnum
import br.com.brisatia.ubookapp.ui.fragment.PlayerFragment
import br.com.brisatia.ubookapp.utils.AppUtil

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter

class KidsPlayerFragment : PlayerFragment() {

    /**
     * Kids drawables that replace the parent's icons for the lock and my-list buttons.
     */
    override val playerLockedButtonIconRes: Int = R.drawable.kids_ic_player_locked
    override val playerUnlockedButtonIconRes: Int = R.drawable.kids_ic_player_unlocked
    override val playerAddedToMyProductListButtonIconRes: Int = R.drawable.kids_ic_added_to_my_product_list
    override val playerRemoveFromMyProductListButtonIconRes: Int = R.drawable.kids_ic_remove_from_my_product_list

    override fun createAll(view: View) {
        super.createAll(view)

        // These run after super.createAll, so they take effect over whatever the parent set.
        // INVISIBLE hides the shadows but keeps their layout space.
        shadowBackground1?.visibility = View.INVISIBLE
        shadowBackground2?.visibility = View.INVISIBLE

    }

    override fun getFragmentLayout() = R.layout.kids_fragment_player

    /**
     * An unlock request while locked is true only opens the parental dialog and does not call the
     * parent, so the lock state is left unchanged here.
     */
    override fun setPlayerLocked(playerLocked: Boolean) {
        if (playerLocked) {
            super.setPlayerLocked(playerLocked)
        } else {
            if (locked) {
                showParentalDialog()
            } else super.setPlayerLocked(playerLocked)
        }
    }

    override fun showLockButton() {
        btLock?.visibility = View.VISIBLE
    }

    /**
     * Both bookmark controls are hidden whenever the parent calls this hook.
     */
    override fun showBookmarkButton() {
        btBookmarks?.visibility = View.GONE
        btAddBookmark?.visibility = View.GONE
    }

    /**
     * Builds the kids dialog variant from the same type, text and options.
     */
    override fun createPlayerDialog(
        dialogType: PlayerDialogEnum,
        string: String,
        options: ArrayList<String>
    ): PlayerDialogFragment {
        return PlayerDialogKidsFragment.newInstance(dialogType, string, options)
    }

    override fun setShowCountDown() {
        if (showCountDown)
            sleepContainer?.visibility = View.VISIBLE
        else
            sleepContainer?.visibility = View.GONE
    }

    override fun showMenuButton() {
        btGoToMenu?.visibility = View.GONE
    }

    /**
     * The color argument is ignored, so the background is always the kidsBackground color.
     */
    override fun setPlayerBackground(color: String?) {
        gradientBackground?.background = ColorDrawable(Kite.color[R.color.kidsBackground])
    }

    override fun goToChaptersList(product: Product, listId: Long) {
        AppUtil.goToKidsPlayerChapterListActivity(context, product, listId)
    }

    /**
     * Expects a non-null list. For example, 2 chapters enable the chapter buttons, while 1 or 0
     * hides the chapter list button.
     */
    override fun setupChaptersButtons(chapters: ArrayList<ProductChapter>?) {
        when {
            chapters!!.size > 1 -> enabledChapterButtons()
            else -> hideChapterListButton()
        }
    }

    /**
     * Always false, so the web popup option reported to the parent is off.
     */
    override fun configShowPopupWeb(): Boolean {
        return false
    }

    companion object {
        /**
         * Stores listId in the arguments Bundle under "listId", so the value survives fragment
         * recreation.
         */
        fun newInstance(listId: Long): KidsPlayerFragment {
            return KidsPlayerFragment().apply {
                arguments = Bundle().apply {
                    putLong("listId", listId)
                }
            }
        }
    }

}
