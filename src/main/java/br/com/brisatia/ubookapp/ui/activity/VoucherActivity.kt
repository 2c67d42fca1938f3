/*
 * Hosts the voucher fragment; a fresh instance is created each time the base activity asks for
 * one.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent

import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.VoucherFragment

class VoucherActivity : BaseActivity() {
  override fun getFragmentInstance(): BaseFragment {
    return VoucherFragment.newInstance()
  }

  companion object {
    fun newIntent(context: Context?): Intent {
      return Intent(context, VoucherActivity::class.java)
    }
  }
}
