/*
 * Hosts the player screen and builds the intents that open it. Each newIntent overload writes
 * extras through createIntentForClass. getFragmentInstance then reads "list-id" and picks a radio
 * or regular player fragment. That fragment is stored so back presses can be blocked while it is
 * locked. Billing runs through the event bus: a start-billing event with an id triggers
 * setupGooglePlayBilling, and the onAfterSetupGoogleIABHelper override starts payment for the
 * billing code it receives.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.event.EventStartGoogleIAB
import br.com.brisatia.ubookapp.ui.fragment.PlayerFragment
import br.com.brisatia.ubookapp.ui.radio.player.views.RadioPlayerFragment
import com.brisatia.domain.NewsItem
import com.brisatia.domain.Product
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class PlayerActivity : BaseActivity() {

    /**
     * Open so that KidsPlayerActivity can share it; it stays null until getFragmentInstance runs.
     */
    protected open var fragment: PlayerFragment? = null

    override fun getFragmentInstance(): PlayerFragment? {
        val listId = intent.getLongExtra("list-id", 0L)
        // The choice follows app-wide player data at creation time, not any intent extra. A
        // missing "list-id" gives 0.
        fragment = if (Application.getInstance().playerData.isRadio) {
            RadioPlayerFragment.newInstance(listId)
        } else {
            PlayerFragment.newInstance(listId)
        }
        return fragment
    }

    override fun onBackPressed() {
        // Impede voltar enquanto o player estiver bloqueado
        if (fragment?.locked == true) return
        super.onBackPressed()
    }

    //region Periodic Payment

    override suspend fun onAfterSetupGoogleIABHelper(billingCode: String) {
        super.onAfterSetupGoogleIABHelper(billingCode)
        startPaymentByBillingCode(billingCode, false)
    }

    //endregion

    //region Bus

    override fun registerForEventBus(): Boolean {
        // True registers this activity on the event bus so onEventStartGoogleIAB can receive
        // events.
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventStartGoogleIAB(event: EventStartGoogleIAB?) {
        if (event == null || event.id == null) {
            return
        }

        setupGooglePlayBilling(
            event.id,
            event.refAction,
            event.refScreen
        )
    }

    //endregion

    companion object {

        fun newIntent(
            context: Context,
            product: Product,
            chapterIndex: Int, listId: Long
        ): Intent {
            return createIntentForClass(
                PlayerActivity::class.java,
                context, product, chapterIndex, null, listId
            )
        }

        fun newIntent(context: Context, newsItem: NewsItem, listId: Long): Intent {
            return createIntentForClass(
                PlayerActivity::class.java,
                context, null, -1, newsItem, listId
            )
        }

        fun newIntent(context: Context, radioChannelId: Long, listId: Long): Intent {
            return createIntentForClass(
                PlayerActivity::class.java,
                context, radioChannelId, listId
            )
        }

        fun newIntent(context: Context, listId: Long): Intent {
            return createIntentForClass(
                PlayerActivity::class.java,
                context,
                null, -1, null, listId
            )
        }

        /**
         * Takes the class to launch, so KidsPlayerActivity can reuse it. For example,
         * newIntent(context, newsItem, 7) yields product null, chapter-index -1, news-item set and
         * list-id 7. The "list-id" key must match the one read in getFragmentInstance.
         */
        fun createIntentForClass(
            playerClass: Class<*>, context: Context, product: Product?,
            chapterIndex: Int,
            newsItem: NewsItem?,
            listId: Long
        ): Intent {
            val intent = Intent(context, playerClass)
            intent.putExtra("product", product)
            intent.putExtra("chapter-index", chapterIndex)
            intent.putExtra("news-item", newsItem)
            intent.putExtra("list-id", listId)
            return intent
        }

        /**
         * Radio form that stores only "list-id" and "channel-id", with no product, chapter index
         * or news item extras.
         */
        fun createIntentForClass(
            playerClass: Class<*>,
            context: Context,
            radioChannelId: Long,
            listId: Long
        ): Intent {
            val intent = Intent(context, playerClass)
            intent.putExtra("list-id", listId)
            intent.putExtra("channel-id", radioChannelId)
            return intent
        }
    }
}
