/*
 * Builds the subscription caption for the signed-in customer from the shared customer state and
 * string resources. It returns an empty string when there is no token, a no-subscription text when
 * the caption is empty, an expired text for an inactive app subscription, and otherwise the
 * formatted caption.
 */
package br.com.brisatia.ubookapp.utils

import android.text.TextUtils
import br.com.brisatia.ubookapp.R
import com.cioccarellia.kite.Kite
import com.brisatia.core.ApplicationCore
import com.brisatia.helper.CustomerHelper

object CustomerUtil {

    fun getRealSubscriptionCaption(): String {
        if (CustomerHelper.getToken() != null) {
            if (TextUtils.isEmpty(ApplicationCore.shared().customer.subscriptionCaption)) {
                return Kite.string[R.string.no_subscription_caption]
            }
            val subscriptionCaption: String? =
                ApplicationCore.shared().customer.subscriptionCaption
            // An active app subscription yields the same formatted caption as the final return, so
            // this nesting only diverts inactive app subscriptions to the expired text.
            if (ApplicationCore.shared().customer.subscription != null) {
                if (CustomerHelper.hasAppSubscription()) {
                    return if (!CustomerHelper.isAppSubscriptionActive()) {
                        Kite.string[R.string.expired_subscription_caption]!!
                    } else Kite.string[R.string.subscription_caption,
                        subscriptionCaption!!
                    ]
                }
            }
            return Kite.string[R.string.subscription_caption, subscriptionCaption!!]
        }
        return ""
    }
}
