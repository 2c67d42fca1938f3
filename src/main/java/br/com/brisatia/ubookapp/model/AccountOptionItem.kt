/*
 * Holds one account option row: its Type with an int value, the Action it triggers, title texts
 * and int image and icon.
 */
package br.com.brisatia.ubookapp.model

class AccountOptionItem(var type: Type, var action: Action, var title: String, var subTitle: String, var image: Int, var icon: Int) : BaseModel {
    /**
     * The int values run from 1 to 4 in declaration order.
     */
    enum class Type constructor(val value: Int) {
        DEFAULT(1), TITLE_APPS(2), ITEM_APPS(3), CANCEL_MESSAGE(4)
    }

    enum class Action {
        NONE, LOGOUT, MANAGE_SUBSCRIPTIONS, GO_TO_KIDS, GO_TO_TEST, GO_TO_APP_BRISATIA, GO_TO_APP_MUSIC, GO_TO_APP_NEWS, GO_TO_APP_KIDS, FAQ, PURCHASE_HISTORY, DIGITAL_LICENSE, CONTACT, MY_DATA, PRIVACY_POLICY, TERMS_AND_CONDITIONS
    }
}
