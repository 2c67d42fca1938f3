/*
 * Shows a web popup, either for a URL looked up from the ads service by type or for a URL given
 * directly. open runs the lookup on the IO dispatcher, then switches to Main to dismiss the
 * optional progress dialog and pass the URL to openURL as a POST. In open, a missing context, a
 * null result, an unsuccessful response or a thrown exception each end in the listener's onError.
 * openURL hands the URL to Utils.showPopupWithURL and relays the popup's dismissal to the listener
 * as onDismissPopup.
 */
package br.com.brisatia.ubookapp.systemservice

import android.content.Context
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.PopupWebMethodType
import br.com.brisatia.ubookapp.listener.ShowPopupWithURLListener
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils
import com.cioccarellia.kite.Kite
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.CustomerHelper
import com.brisatia.systemservice.AdsSystemService
import com.brisatia.util.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

object PopupWebSystemService: CoroutineScope {

    /**
     * Coroutines launched by this object run on the main thread unless a launch overrides it, as
     * open does for the lookup.
     */
    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main

    /**
     * Receives the outcome of open and openURL; onDismissPopup is relayed from the popup's own
     * dismiss callback.
     */
    interface OpenPopupListener {
        fun onOpen()
        fun onError()
        fun onDismissPopup()
    }

    fun open(
        context: Context? = null,
        type: String,
        showLoader: Boolean = false,
        refAction: ReferenceAction? = null,
        refScreen: ReferenceScreen? = null,
        refActionForSubscription: ReferenceAction? = null,
        refScreenForSubscription: ReferenceScreen? = null,
        listener: OpenPopupListener? = null,
    ) {
        // The loader needs a context, so none is shown without one; hideProgressDialog is still
        // called later either way.
        if (showLoader && context != null) {
            UIUtil.showProgressDialog(
                    context = context,
                    title = Kite.string.get(R.string.dialog_title),
                    message = Kite.string.get(R.string.dialog_progress_processing),
                    update = false
            )
        }
        // The lookup sends the given type, the platform name "android" and the current customer
        // token off the main thread.
        launch(context = Dispatchers.IO) {
            val info = AdsSystemService.getInfo(type, "android", CustomerHelper.getToken())
            // Hiding the dialog and showing the popup are UI work, so they switch back to Main.
            withContext(Dispatchers.Main) {
                try {
                    // Runs before any branch so the loader is dismissed on success and on every
                    // failure path.
                    UIUtil.hideProgressDialog()
                    when {
                        info != null -> {
                            if (info.response.success) {
                                when {
                                    // The popup cannot be shown without a context, so a successful
                                    // lookup with no context is reported as an error.
                                    context != null -> {
                                        // URLs returned by the service are opened with the POST
                                        // method.
                                        openURL(
                                            context = context,
                                            url = info.url,
                                            popupWebMethodType = PopupWebMethodType.POST,
                                            refAction = refAction,
                                            refScreen = refScreen,
                                            refActionForSubscription = refActionForSubscription,
                                            refScreenForSubscription = refScreenForSubscription,
                                            listener = listener
                                        )
                                    }
                                    else -> {
                                        listener?.onError()
                                    }
                                }
                            } else {
                                listener?.onError()
                            }
                        }
                        else -> {
                            listener?.onError()
                        }
                    }
                } catch (error: Exception) {
                    // Catches exceptions from hiding the dialog, from openURL and from listener
                    // callbacks, and reports each one as an error.
                    listener?.onError()
                }
            }
        }
    }

    /**
     * Lets Java callers use PopupWebSystemService.openURL directly, without going through
     * INSTANCE.
     */
    @JvmStatic
    fun openURL(
        context: Context? = null,
        url: String?,
        popupWebMethodType: PopupWebMethodType,
        refAction: ReferenceAction? = null,
        refScreen: ReferenceScreen? = null,
        refActionForSubscription: ReferenceAction? = null,
        refScreenForSubscription: ReferenceScreen? = null,
        listener: OpenPopupListener? = null,
    ) {
        Logger.d(String.format(Locale.getDefault(), "[PopupWebSystemService : openURL] URL a ser aberta no popup: %s", url))
        // Returns early only when there is a listener to notify; with no context and no listener,
        // the call goes on to showPopupWithURL with a null context.
        if (context == null && listener != null) {
            listener.onError()
            return
        }

        Utils.showPopupWithURL(
                context = context,
                url = url,
                methodType = popupWebMethodType,
                refAction = refAction,
                refScreen = refScreen,
                refActionForSubscription = refActionForSubscription,
                refScreenForSubscription = refScreenForSubscription,
                listener = object: ShowPopupWithURLListener {
                    override fun onDismiss() {
                        listener?.onDismissPopup()
                    }
                }
        )
        // Fires as soon as showPopupWithURL returns without throwing.
        listener?.onOpen()
    }

}
