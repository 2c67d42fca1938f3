/*
 * Lets the user redeem a voucher code, but only after the terms checkbox is ticked. Confirm
 * captures the typed code, opens a progress dialog and starts a chain of three calls: checkVoucher
 * validates the code, useVoucher applies it, and updateUserData refreshes the customer. Each call
 * runs its service request on Dispatchers.IO and switches to Dispatchers.Main to touch the UI. The
 * dialog opened by Confirm is closed by whichever step ends the chain, either a failure branch or
 * the final refresh. The terms and privacy links open web pages built from the marketplace URL.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.app.Activity
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.widget.CompoundButtonCompat
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.UIUtil
import com.cioccarellia.kite.Kite
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.Voucher
import com.brisatia.helper.MarketplaceHelper
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.VoucherSystemService
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VoucherFragment : BaseFragment() {

    /**
     * Set only when Confirm is pressed with the box ticked, and sent by both checkVoucher and
     * useVoucher, so both requests carry the same code.
     */
    var voucherFromEditText: String? = null

    private var voucherField: EditText? = null

    /// Checkbox
    private var checkBox: CheckBox? = null
    /**
     * Mirrors the checkbox state and is updated by its checked-change listener, including when the
     * view restores the box. It starts false, so Confirm shows the terms error until the box is ticked.
     */
    private var isChecked = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(Kite.string.get(R.string.title_fragment_plan_list))
        showToolbarBackButton(true)
    }

    /**
     * The voucher field, checkbox and Confirm button are cast to non-null types, so the layout
     * must contain them or the cast throws. The text views are cast as nullable and only themed
     * when present.
     */
    override fun createAll(view: View) {
        super.createAll(view)
        voucherField = view.findViewById<View>(R.id.voucherField) as EditText
        //CHECKBOX
        checkBox = view.findViewById<View>(R.id.checkBoxAcceptVoucher) as CheckBox
        val tvInsertYourDiscountCodeBelow = view.findViewById<View>(R.id.tvInsertYourDiscountCodeBelow) as TextView?
        val tvTermsCardView = view.findViewById<View>(R.id.terms_card_Voucher) as TextView?
        val viewTermsTextView = view.findViewById<View>(R.id.link_user_terms_voucher) as TextView?
        val viewPrivacyTextView = view.findViewById<View>(R.id.link_privacy_policy_voucher) as TextView?
        val btnConfirm = view.findViewById<View>(R.id.btConfirm) as Button
        btnConfirm.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.buttonTextColor))
        ViewCompat.setBackgroundTintList(btnConfirm,
                ColorStateList.valueOf(Kite.color.get(Application.instance.appData.currentTheme.buttonBackgroundColor)))
        btnConfirm.setOnClickListener {
            // When the terms are not accepted, only the error dialog appears and no request is
            // sent.
            if (isChecked) {
                // The code is read at this moment, so an empty field yields "" and that is still
                // sent to checkVoucher.
                voucherFromEditText = voucherField!!.text.toString()
                // This dialog stays open through all three calls. Only the failure branches of
                // checkVoucher and useVoucher, or updateUserData, hide it.
                UIUtil.showProgressDialog(context,
                        Kite.string.get(R.string.dialog_title),
                        Kite.string.get(R.string.dialog_progress_processing),
                        false)
                UIUtil.hideKeyboard(activity as Activity?)
                checkVoucher()
            } else {
                UIUtil.hideKeyboard(activity as Activity?)
                UIUtil.showErrorDialog(requireContext(),
                        Kite.string.get(R.string.dialog_title),
                        Kite.string.get(R.string.terms_agreement_required))
            }
        }

        if (voucherField != null) {
            voucherField!!.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.editTextTextColor))
            voucherField!!.setHintTextColor(Kite.color.get(Application.instance.appData.currentTheme.editTextTextColor))
        }

        if (viewTermsTextView != null) {
            viewTermsTextView.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.viewTextColor))
            viewTermsTextView.setOnClickListener { onTermsClick() }
        }

        if (viewPrivacyTextView != null) {
            viewPrivacyTextView.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.viewTextColor))
            viewPrivacyTextView.setOnClickListener { onPrivacyClick() }
        }

        if (tvInsertYourDiscountCodeBelow != null) {
            tvInsertYourDiscountCodeBelow.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.viewTextColor))
        }
        if (tvTermsCardView != null) {
            tvTermsCardView.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.viewTextColor))
        }
        //Checkbox
        if (checkBox != null) {
            CompoundButtonCompat.setButtonTintList(
                    checkBox!!,
                    ColorStateList.valueOf(Kite.color.get(Application.instance.appData.currentTheme.checkboxColor))
            )
            if (checkBox != null) {
                // Keeps isChecked in step with every change of the box, which is what the Confirm
                // handler reads.
                checkBox!!.setOnCheckedChangeListener { _, checked -> isChecked = checked }
            }
        }
    }

    /**
     * On success, useVoucher is called with the dialog still showing. On failure, the dialog is
     * hidden and the server's response message is shown.
     */
    private fun checkVoucher() {
        launch(Dispatchers.IO) {
            // Blocking service call kept off the main thread; the result is only read after
            // switching back to Main.
            val responseModel = VoucherSystemService.check(voucherFromEditText)
            withContext(Dispatchers.Main) {
                if (responseModel.response.success) {
                    useVoucher(responseModel.voucher)
                } else {
                    UIUtil.hideProgressDialog()
                    UIUtil.showErrorDialog(
                            requireContext(),
                            Kite.string.get(R.string.dialog_title),
                            ResponseUtils.getResponseMessage(responseModel.response))
                }
            }
        }
    }

    /**
     * Applies the stored code to the plan named by the checked voucher's subscriptionPlanId, for
     * the customer held by ApplicationCore.
     */
    fun useVoucher(voucher: Voucher) {
        launch(Dispatchers.IO) {
            val responseModel = VoucherSystemService.use(
                    voucherFromEditText,
                    voucher.subscriptionPlanId,
                    ApplicationCore.shared().customer.customerId)
            withContext(Dispatchers.Main) {
                if (responseModel.response.success) {
                    // The subscription id is read after the successful use call. A null code is
                    // reported as "".
                    AppEvents.onSubscribe("voucher",
                            voucherFromEditText ?: "",
                            ApplicationCore.shared().customer.subscription.id,
                            null,
                            null)
                    AppUtil.onSubscriptionSuccess()
                    // The progress dialog is left open here; updateUserData closes it once the
                    // customer refresh returns.
                    updateUserData()
                } else {
                    val msg = ResponseUtils.getResponseMessage(responseModel.response)
                    // Error tracking uses fixed source, name and "0" values plus the server
                    // message, which is also shown to the user.
                    AppEvents.onSubscriptionError(
                            "voucher", "Voucher", "0", msg)
                    UIUtil.hideProgressDialog()
                    UIUtil.showErrorDialog(
                            requireContext(),
                            Kite.string.get(R.string.dialog_title), msg)
                }
            }
        }
    }

    /**
     * Ends the redeem chain. The dialog is hidden on both outcomes, and a message appears only
     * when the refresh fails.
     */
    fun updateUserData() {
        launch(Dispatchers.IO) {
            val responseModel = CustomerSystemService.getData()
            withContext(Dispatchers.Main) {
                UIUtil.hideProgressDialog()
                if (!responseModel.response.success) {
                    UIUtil.showErrorDialog(
                            requireContext(),
                            Kite.string.get(R.string.dialog_title),
                            ResponseUtils.getResponseMessage(responseModel.response))
                }
            }
        }
    }

    private fun onTermsClick() {
        // Appends the terms path to the marketplace base URL. The locale argument does not change
        // how %s inserts the string.
        val url = String.format(
                Locale.getDefault(),
                "%s/termosDeUso/?target=app",
                MarketplaceHelper.getMarketplaceUrl()
        )

        AppUtil.goToWebViewActivity(context,
                Kite.string.get(R.string.title_activity_terms_of_use),
                url
        )
    }

    private fun onPrivacyClick() {
        // Same construction as onTermsClick, with the privacy path and the privacy-policy title.
        val url = String.format(
                Locale.getDefault(),
                "%s/privacidade/?target=app",
                MarketplaceHelper.getMarketplaceUrl()
        )

        AppUtil.goToWebViewActivity(context,
                Kite.string.get(R.string.title_activity_privacy_policy),
                url
        )
    }

    override fun getScreenNameForAnalytics(): String {
        // Fixed name reported to analytics for this screen.
        return "Assinatura - Voucher"
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_voucher
    }

    companion object {
        fun newInstance(): VoucherFragment {
            return VoucherFragment()
        }
    }
}
