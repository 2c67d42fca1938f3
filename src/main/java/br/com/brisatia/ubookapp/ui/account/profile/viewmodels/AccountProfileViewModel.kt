/*
 * Backs an account profile screen by exposing customer details, visibility flags and a list of
 * account options as state flows. Each onLoadNewData call first copies the locally held customer
 * record into the flows. It then starts a remote refresh on an IO coroutine and copies the record
 * again if that refresh succeeds. In the same call it rebuilds the subscription flag, the option
 * list and the associate-account flag from marketplace and environment settings. The order of
 * those calls matters, because showSubscriptionOptions reads hasPlanChange, and
 * loadLocalCostumerData sets that value.
 */
package br.com.brisatia.ubookapp.ui.account.profile.viewmodels

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.model.AccountOptionItem
import br.com.brisatia.ubookapp.ui.base.viewmodels.BaseViewModel
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.CustomerUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil

import com.cioccarellia.kite.Kite
import com.brisatia.core.ApplicationCore
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.util.Logger

import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AccountProfileViewModel: BaseViewModel() {

    /**
     * Rows of the account menu, in display order. setListItemsData clears and refills the same
     * ArrayList the flow already holds, so the flow's reference never changes.
     */
    val listItemsData:MutableStateFlow<ArrayList<AccountOptionItem>> by lazy { MutableStateFlow( ArrayList() ) }

    /**
     * The option last passed to itemSelected, or null until the first selection.
     */
    val item:MutableStateFlow<AccountOptionItem?> by lazy { MutableStateFlow( null ) }

    val profilePictureUrl: MutableStateFlow<String> by lazy { MutableStateFlow("") }

    val nickname: MutableStateFlow<String> by lazy { MutableStateFlow("") }

    val subscriptionCaption: MutableStateFlow<String> by lazy { MutableStateFlow("") }

    val email: MutableStateFlow<String> by lazy { MutableStateFlow("") }

    /**
     * Starts true and is recomputed by showSubscriptionOptions on every load.
     */
    val showSubscription: MutableStateFlow<Boolean> by lazy { MutableStateFlow(true) }

    val hasPlanChange: MutableStateFlow<Boolean> by lazy { MutableStateFlow(false) }

    /**
     * The first value is read when the property is first accessed. onLoadNewData overwrites it on
     * each load.
     */
    val showToolbarBackButton: MutableStateFlow<Boolean> by lazy { MutableStateFlow( EnvironmentUtil.showAccountBackButton() ) }

    val showAssociateAccountButton: MutableStateFlow<Boolean> by lazy { MutableStateFlow(true) }

    /**
     * The steps run in this order: local customer data and remote fetch, then subscription
     * visibility (which needs hasPlanChange from the local copy), then the plan-change flag, the
     * option list and the button flags.
     */
    override fun onLoadNewData() {
        super.onLoadNewData()
        loadRemoteCustomerData()
        showSubscriptionOptions()
        setHasPlanChange()
        setListItemsData()
        showAssociateAccountButton()
        // Re-read on every load, so the flag follows the current environment result rather than
        // only the value captured by the lazy initializer.
        showToolbarBackButton.value = EnvironmentUtil.showAccountBackButton()
    }

    /**
     * Unconditionally true, with no check on the current load state.
     */
    override fun canReloadData(): Boolean {
        return true
    }

    override fun needLoadNewData(): Boolean {
        return true
    }

    /**
     * Rows are appended in a fixed order, and each optional row depends on one setting. Example:
     * in a Kids build whose marketplace has kids mode, GO_TO_KIDS is skipped. The app section is
     * added, and makeAppList adds Brisatia, Music and News but not Kids.
     */
    private fun setListItemsData() {

        listItemsData.value.clear()

        // Both checks must pass: the marketplace offers kids mode and the current build is not the
        // Kids app itself.
        if ( ApplicationCore.shared().marketplace.hasKidsMode ) {
            if ( !EnvironmentHelper.isBrisatiaKids() ) {
                listItemsData.value.add(
                    AccountOptionItem(
                        AccountOptionItem.Type.DEFAULT,
                        AccountOptionItem.Action.GO_TO_KIDS,
                        Kite.string.get(R.string.account_option_go_to_kids),
                        "",
                        0,
                        R.drawable.ic_account_option_go_to_kids
                    )
                )
            }
        }

        if ( EnvironmentUtil.showAccountOptionsPurchasedProducts() ) {
            listItemsData.value.add(
                AccountOptionItem(
                    AccountOptionItem.Type.DEFAULT,
                    AccountOptionItem.Action.PURCHASE_HISTORY,
                    Kite.string.get(R.string.account_option_purchase_history),
                    "",
                    0,
                    R.drawable.ic_account_option_purchase_history
                )
            )
        }

        if ( EnvironmentUtil.showAccountOptionsManageSubscriptions() ) {
            listItemsData.value.add(
                AccountOptionItem(
                    AccountOptionItem.Type.DEFAULT,
                    AccountOptionItem.Action.MANAGE_SUBSCRIPTIONS,
                    Kite.string.get(R.string.account_option_manage_subscriptions),
                    "",
                    0,
                    R.drawable.ic_account_option_manage_subscriptions
                )
            )
        }

        if ( EnvironmentUtil.showAccountOptionsMyData() ) {
            listItemsData.value.add(
                AccountOptionItem(
                    AccountOptionItem.Type.DEFAULT,
                    AccountOptionItem.Action.MY_DATA,
                    Kite.string.get(R.string.account_option_go_to_my_data),
                    "",
                    0,
                    R.drawable.ic_account_option_go_to_my_data
                )
            )
        }

        // This row is tied to a non-empty FAQ URL in the marketplace rather than to an
        // EnvironmentUtil switch.
        if ( ApplicationCore.shared().marketplace.faqUrl.isNotEmpty() ) {
            listItemsData.value.add(
                AccountOptionItem(
                    AccountOptionItem.Type.DEFAULT,
                    AccountOptionItem.Action.FAQ,
                    Kite.string.get(R.string.account_option_go_to_faq),
                    "",
                    0,
                    R.drawable.ic_account_option_go_to_faq
                )
            )
        }

        if ( EnvironmentUtil.showAccountOptionsContact() ) {
            listItemsData.value.add(
                AccountOptionItem(
                    AccountOptionItem.Type.DEFAULT,
                    AccountOptionItem.Action.CONTACT,
                    Kite.string.get(R.string.account_option_contact),
                    "",
                    0,
                    R.drawable.ic_account_option_contact
                )
            )
        }

        if ( EnvironmentUtil.showAccountOptionsTermsAndConditions() ) {
            listItemsData.value.add(
                AccountOptionItem(
                    AccountOptionItem.Type.DEFAULT,
                    AccountOptionItem.Action.TERMS_AND_CONDITIONS,
                    Kite.string.get(R.string.account_option_terms_of_use),
                    "",
                    0,
                    R.drawable.ic_account_option_terms_of_use
                )
            )
        }

        if ( EnvironmentUtil.showAccountOptionsPrivacyPolicy() ) {
            listItemsData.value.add(
                AccountOptionItem(
                    AccountOptionItem.Type.DEFAULT,
                    AccountOptionItem.Action.PRIVACY_POLICY,
                    Kite.string.get(R.string.account_option_privacy_policy),
                    "",
                    0,
                    R.drawable.ic_account_option_privacy_policy
                )
            )
        }

        // Logout is added unconditionally, so the list always has at least this row. It stays
        // after every optional row and before any app section.
        listItemsData.value.add(
            AccountOptionItem(
                AccountOptionItem.Type.DEFAULT,
                AccountOptionItem.Action.LOGOUT,
                Kite.string.get(R.string.account_option_logout),
                "",
                0,
                R.drawable.ic_account_option_logout
            )
        )

        // Only the News, Music and Kids builds get the app section. Its header row uses TITLE_APPS
        // with Action.NONE and 0 for both drawables.
        if (  (EnvironmentHelper.isBrisatiaNews()) || (EnvironmentHelper.isBrisatiaMusic()) || (EnvironmentHelper.isBrisatiaKids()) ) {

            listItemsData.value.add(
                AccountOptionItem(
                    AccountOptionItem.Type.TITLE_APPS,
                    AccountOptionItem.Action.NONE,
                    Kite.string.get(R.string.accounts_app_list_title),
                    "",
                    0,
                    0
                )
            )

            makeAppList()
        }
    }

    /**
     * Adds one ITEM_APPS row for each app other than the running one. Unlike the default rows,
     * these fill the second text with a call-to-action and the first drawable with a logo.
     * Example: in a Music build this adds Brisatia, News and Kids, three rows in that order.
     */
    private fun makeAppList() {

        if ( !EnvironmentHelper.isBrisatia() ) {

            listItemsData.value.add(
                AccountOptionItem(
                    AccountOptionItem.Type.ITEM_APPS,
                    AccountOptionItem.Action.GO_TO_APP_BRISATIA,
                    Kite.string.get( R.string.main_app_name ),
                    Kite.string.get( R.string.main_app_call_action ),
                    R.drawable.ic_logo_rounded_brisatia,
                    R.drawable.ic_account_goto_app
                )
            )
        }

        if ( !EnvironmentHelper.isBrisatiaMusic() ) {

            listItemsData.value.add(
                AccountOptionItem(
                    AccountOptionItem.Type.ITEM_APPS,
                    AccountOptionItem.Action.GO_TO_APP_MUSIC,
                    Kite.string.get( R.string.music_app_name ),
                    Kite.string.get( R.string.music_app_call_action ),
                    R.drawable.ic_logo_rounded_music,
                    R.drawable.ic_account_goto_app
                )
            )
        }

        if ( !EnvironmentHelper.isBrisatiaNews() ) {

            listItemsData.value.add(
                AccountOptionItem(
                    AccountOptionItem.Type.ITEM_APPS,
                    AccountOptionItem.Action.GO_TO_APP_NEWS,
                    Kite.string.get( R.string.news_app_name ),
                    Kite.string.get( R.string.news_app_call_action ),
                    R.drawable.ic_logo_rounded_news,
                    R.drawable.ic_account_goto_app
                )
            )
        }

        if ( !EnvironmentHelper.isBrisatiaKids() ) {

            listItemsData.value.add(
                AccountOptionItem(
                    AccountOptionItem.Type.ITEM_APPS,
                    AccountOptionItem.Action.GO_TO_APP_KIDS,
                    Kite.string.get( R.string.kids_app_name ),
                    Kite.string.get( R.string.kids_app_call_action ),
                    R.drawable.ic_logo_rounded_kids,
                    R.drawable.ic_account_goto_app
                )
            )
        }
    }

    /**
     * Example: the customer has an app subscription that is active and no plan change, so the flag
     * becomes false. If the same customer has a plan change, the flag becomes true.
     */
    private fun showSubscriptionOptions() {

        if ( CustomerHelper.hasAppSubscription() ) {

            // This reads the hasPlanChange set by loadLocalCostumerData earlier in onLoadNewData.
            // Calling this method before that copy would use the previous value.
            if ( hasPlanChange.value ) {
                showSubscription.value = true
            } else {
                showSubscription.value = !CustomerHelper.isAppSubscriptionActive()
            }

        } else {
            showSubscription.value = true
        }

        // Applied last, so a marketplace without Google subscription hides the option whatever the
        // customer state.
        if ( !ApplicationCore.shared().marketplace.hasGoogleSubscription ) {
            showSubscription.value = false
        }
    }

    /**
     * True when either Facebook or Google login is enabled for the marketplace, and false only
     * when neither is.
     */
    private fun showAssociateAccountButton() {

        if ( ApplicationCore.shared().marketplace.hasFacebookLogin ) {
            showAssociateAccountButton.value = true

        } else if ( ApplicationCore.shared().marketplace.hasGoogleLogin ) {
            showAssociateAccountButton.value = true

        } else {
            showAssociateAccountButton.value = false
        }

    }

    /**
     * Local data is shown first, so the flows hold values while the request is running.
     */
    private fun loadRemoteCustomerData() {

        loadLocalCostumerData()

        // The request and the follow-up processing run on the IO dispatcher, and flow and state
        // updates switch back to Main.
        launch( Dispatchers.IO ) {

            val response = CustomerSystemService.getData()

            // The change event and the additional-data processing run before success is checked,
            // so they also happen when the request fails.
            AppEvents.onCustomerDataChanged()

            AppUtil.processCustomerLoginAdditionalData( ApplicationCore.shared().customer )

            withContext(Dispatchers.Main) {

                if ( response.response.success ) {

                    // On success the flows are refilled from the shared customer record.
                    // subscription visibility and the option list are not recomputed here.
                    loadLocalCostumerData()

                    remoteDataLoadState = LoadStateEnum.LOADED

                    Logger.d("[AccountFragment : loadRemoteCustomerData] Dados do usuário obtidos com sucesso")

                } else {

                    // Failure only resets the load state and logs. The flows keep the values
                    // copied before the request.
                    remoteDataLoadState = LoadStateEnum.NOT_LOADED

                    Logger.d("[AccountFragment : loadRemoteCustomerData] Error ao obter dados do usuário")
                }
            }
        }
    }

    /**
     * Copies nickname, email and the plan-change flag from the shared customer object, and the
     * caption from CustomerUtil. It is internal, so other classes in the module can also refresh
     * the displayed fields.
     */
    internal fun loadLocalCostumerData() {

        nickname.value = ApplicationCore.shared().customer.nickname
        subscriptionCaption.value = CustomerUtil.getRealSubscriptionCaption()
        email.value = ApplicationCore.shared().customer.email
        hasPlanChange.value = ApplicationCore.shared().customer.hasPlanChange
    }

    /**
     * StateFlow skips assignments equal to its current value, so selecting an item equal to the
     * stored one emits nothing new.
     */
    fun itemSelected(item: AccountOptionItem) {
        this.item.value = item
    }

    /**
     * Writes the same customer flag that loadLocalCostumerData already copies. It runs after
     * showSubscriptionOptions in onLoadNewData, so it has no effect on that computation.
     */
    private fun setHasPlanChange() {
        hasPlanChange.value = ApplicationCore.shared().customer.hasPlanChange
    }
}
