/*
 * Turns a server Response into a message the user sees. getResponseMessage checks the HTTP status
 * first, then the response's own error, and then maps its message code through a table chosen by
 * ResponseSourceEnum. If none of these gives a message, it falls back to a generic request or
 * connection string. Each table is a HashMap from server code to string resource id, rebuilt on
 * every call and searched by getSpecificMessage, which returns an empty string when nothing
 * matches so the caller moves on to the fallback.
 */
package br.com.brisatia.ubookapp.utils

import android.text.TextUtils
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.ResponseSourceEnum
import com.cioccarellia.kite.Kite
import com.brisatia.domain.Response
import java.util.HashMap

object ResponseUtils {

    /**
     * Server codes are compared exactly and case-sensitively with the response message; this code
     * appears in both the search and default tables, which give it different texts.
     */
    const val NOT_FOUND = "notFound"

    /* GET RESPONSE MESSAGE */
    private const val ACCESS_DENIED = "accessDenied"
    private const val LOGIN_INVALID = "loginInvalid"
    private const val FAIL_TO_ADD = "failToAdd"
    private const val BOOK_MARK_FAILED = "bookmarkFailed"
    private const val MAX_DEVICES = "maxDevices"
    private const val AUTH_FAIL = "authFail"

    /* GET MESSAGE FOR AUTH LOGIN */
    private const val ACCESS_TOKEN_INVALID = "accessTokenInvalid"
    private const val USER_NOT_FOUND = "userNotFound"
    private const val USED_IN_OTHER_ACCOUNT = "usedInOtherAccount"
    private const val CREATE_FROM_FACEBOOK_FAIL = "createFromFacebookFail"
    private const val EMAIL_NOT_SET = "emailNotSet"
    private const val ASSOCIATED_TO_OTHER_USER = "associatedToOtherUser"
    private const val LOGIN_FAIL = "loginFail"
    private const val LOGIN_NOT_ALLOWED_IN_THIS_SITE = "loginNotAllowedInThisSite"

    /* GET MESSAGE GOOGLE IAB ERROR */
    private const val INVALID_PURCHASE = "invalidPurchase"
    private const val INVALID_PAYMENT = "invalidPayment"
    private const val INVALID_PLAN = "invalidPlan"
    private const val SUBSCRIPTION_FAIL = "subscriptionFail"

    /* GET MESSAGE FACEBOOK ERROR */
    private const val FACEBOOK_ERROR_ASSOCIATED = "associatedToOtherUser"

    /* GET MESSAGE GOOGLE LOGIN ERROR */
    private const val GOOGLE_NO_ASSOCIATION = "noAssociation"


    /**
     * Java callers reach both overloads as static methods; this one uses the NORMAL source, which
     * falls to the default table.
     */
    @JvmStatic
    fun getResponseMessage(response: Response?): String {
        return getResponseMessage(response, ResponseSourceEnum.NORMAL)
    }

    @JvmStatic
    fun getResponseMessage(response: Response?, source: ResponseSourceEnum?): String {
        if (response?.httpResponse != null) {
            // Only a positive status outside 200–299 counts as an HTTP failure: 404 or 500 is
            // reported with its URL and answered with the generic request error, while 0 falls
            // through to the checks below.
            if (response.httpResponse.code > 0 && (response.httpResponse.code < 200 || response.httpResponse.code > 299)) {
                AppEvents.onApiError(response.httpResponse.url, response.httpResponse.code)
                return Kite.string.get(R.string.error_generic_request)

            } else if (response.hasError) {
                // An error carried in the response takes priority over any message code.
                return response.error.message

            } else if (!TextUtils.isEmpty(response.message)) {
                var message = ""

                // A null source, like NORMAL and any source without its own branch, uses the
                // default table.
                when (source) {
                    ResponseSourceEnum.LOGIN -> {
                        message = getMessageForAuth(response.message!!)
                    }
                    ResponseSourceEnum.GOOGLE_LOGIN -> {
                        message = getMessageForGoogleLogin(response.message!!)
                    }
                    ResponseSourceEnum.FACEBOOK_LOGIN -> {
                        message = getMessageForFacebookLogin(response.message!!)
                    }
                    ResponseSourceEnum.SEARCH -> {
                        message = getMessageForSearch(response.message!!)
                    }
                    ResponseSourceEnum.ADD_GOOGLE_IAB_PURCHASE -> {
                        message = getMessageForAddGoogleIABPurchase(response.message!!)
                    }
                    else -> {
                        message = getMessageDefault(response.message!!)
                    }
                }

                // An empty result means the code had no entry in the table, so the fallback below
                // decides.
                if (!TextUtils.isEmpty(message)) {
                    return message
                }

            }

            // A status of 200 with success false gives the generic request error; everything else
            // reaching here, including 0, 204 or a successful 200, gives the generic connection
            // error. For example, code 0 with message xyz under NORMAL finds no entry and ends as
            // the connection error.
            return if (response.httpResponse.code == 200 && !response.success) {
                Kite.string.get(R.string.error_generic_request)
            } else Kite.string.get(R.string.error_generic_connection)

        }
        // A null response, or one without httpResponse, always gives the generic request error.
        return Kite.string.get(R.string.error_generic_request)
    }

    /**
     * Maps the error codes of the login request to their messages.
     */
    private fun getMessageForAuth(message: String): String {
        // The only entry that differs from the Facebook table is emailNotSet, which uses
        // email_not_set here.
        val errorsList = HashMap<String, Int>()
        errorsList[ACCESS_TOKEN_INVALID] = R.string.access_token_invalid
        errorsList[USER_NOT_FOUND] = R.string.user_not_found
        errorsList[MAX_DEVICES] = R.string.max_devices
        errorsList[AUTH_FAIL] = R.string.auth_fail
        errorsList[USED_IN_OTHER_ACCOUNT] = R.string.user_in_other_account
        errorsList[CREATE_FROM_FACEBOOK_FAIL] = R.string.create_from_facebook_fail
        errorsList[EMAIL_NOT_SET] = R.string.email_not_set
        errorsList[ASSOCIATED_TO_OTHER_USER] = R.string.associated_to_other_user
        errorsList[LOGIN_FAIL] = R.string.login_fail
        errorsList[LOGIN_NOT_ALLOWED_IN_THIS_SITE] = R.string.login_not_allowed_in_this_site_facebook

        return getSpecificMessage(errorsList, null, message)
    }

    /**
     * Google sign-in uses the _google variants for most codes and adds noAssociation. It has no
     * entry for createFromFacebookFail, emailNotSet or loginNotAllowedInThisSite, so those codes
     * fall back to the generic strings.
     */
    private fun getMessageForGoogleLogin(message: String): String {
        val errorsList = HashMap<String, Int>()
        errorsList[ACCESS_TOKEN_INVALID] = R.string.access_token_invalid_google
        errorsList[USER_NOT_FOUND] = R.string.user_not_found_google
        errorsList[MAX_DEVICES] = R.string.max_devices
        errorsList[AUTH_FAIL] = R.string.auth_fail
        errorsList[USED_IN_OTHER_ACCOUNT] = R.string.user_in_other_account_google
        errorsList[ASSOCIATED_TO_OTHER_USER] = R.string.associated_to_other_user_google
        errorsList[LOGIN_FAIL] = R.string.login_fail_google
        errorsList[GOOGLE_NO_ASSOCIATION] = R.string.google_no_association

        return getSpecificMessage(errorsList, null, message)
    }

    /**
     * Codes returned when a Google Play in-app purchase is registered; authFail shares the login
     * text.
     */
    private fun getMessageForAddGoogleIABPurchase(message: String): String {
        val errorsList = HashMap<String, Int>()
        errorsList[INVALID_PURCHASE] = R.string.error_google_iab_invalid_purchase
        errorsList[AUTH_FAIL] = R.string.auth_fail
        errorsList[INVALID_PAYMENT] = R.string.error_google_iab_invalid_payment
        errorsList[INVALID_PLAN] = R.string.error_google_iab_invalid_plan
        errorsList[SUBSCRIPTION_FAIL] = R.string.error_google_iab_subscription_fail

        return getSpecificMessage(errorsList, null, message)
    }

    private fun getMessageForFacebookLogin(message: String): String {
        val errorsList = HashMap<String, Int>()
        errorsList[ACCESS_TOKEN_INVALID] = R.string.access_token_invalid
        errorsList[USER_NOT_FOUND] = R.string.user_not_found
        errorsList[MAX_DEVICES] = R.string.max_devices
        errorsList[AUTH_FAIL] = R.string.auth_fail
        errorsList[USED_IN_OTHER_ACCOUNT] = R.string.user_in_other_account
        errorsList[CREATE_FROM_FACEBOOK_FAIL] = R.string.create_from_facebook_fail
        errorsList[EMAIL_NOT_SET] = R.string.error_email_not_set
        errorsList[ASSOCIATED_TO_OTHER_USER] = R.string.associated_to_other_user
        errorsList[LOGIN_FAIL] = R.string.login_fail
        errorsList[LOGIN_NOT_ALLOWED_IN_THIS_SITE] = R.string.login_not_allowed_in_this_site_facebook

        return getSpecificMessage(errorsList, null, message)
    }

    /**
     * Maps the error codes of the search request to their messages.
     */
    private fun getMessageForSearch(message: String): String {
        // Under SEARCH, notFound means an empty result list, not a missing product as in the
        // default table.
        val errorsList = HashMap<String, Int>()
        errorsList[NOT_FOUND] = R.string.error_search_empty_result

        return getSpecificMessage(errorsList, null, message)
    }

    /**
     * Used for NORMAL, null and every source without its own branch; most entries use the strings
     * with the error_ prefix.
     */
    private fun getMessageDefault(message: String): String {
        val errorsList = HashMap<String, Int>()
        errorsList[MAX_DEVICES] = R.string.error_max_devices
        errorsList[AUTH_FAIL] = R.string.error_auth_fail
        errorsList[NOT_FOUND] = R.string.error_product_not_found
        errorsList[ACCESS_DENIED] = R.string.error_access_denied
        errorsList[LOGIN_INVALID] = R.string.error_login_invalid
        errorsList[FAIL_TO_ADD] = R.string.error_fail_to_add_favorite
        errorsList[BOOK_MARK_FAILED] = R.string.error_bookmark_failed
        errorsList[CREATE_FROM_FACEBOOK_FAIL] = R.string.error_create_from_facebook_fail
        errorsList[EMAIL_NOT_SET] = R.string.error_email_not_set
        errorsList[USER_NOT_FOUND] = R.string.error_user_not_found
        errorsList[ASSOCIATED_TO_OTHER_USER] = R.string.error_association_facebook
        errorsList[ACCESS_TOKEN_INVALID] = R.string.error_token_invalid
        errorsList[LOGIN_NOT_ALLOWED_IN_THIS_SITE] = R.string.login_not_allowed_in_this_site

        return getSpecificMessage(errorsList, null, message)
    }

    /**
     * genericMessage is null at every call site shown, so an unmatched code returns an empty
     * string; keys are unique, so at most one entry can match and the loop stops at it.
     */
    private fun getSpecificMessage(errorsList: HashMap<String, Int>, genericMessage: String?, message: String): String {
        var newMessage = genericMessage

        for ((key, value) in errorsList) {
            if (message == key) {
                newMessage = Kite.string.get(value)
                break
            }
        }
        return newMessage ?: ""
    }

}
