/*
 * Shows the main settings fragment, and for the kids environment it also recolors the status bar
 * after the base setup.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent

import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.MainSettingsFragment
import br.com.brisatia.ubookapp.utils.UIUtil

import com.brisatia.helper.EnvironmentHelper

class SettingsActivity : BaseActivity() {
  override fun getFragmentInstance(): BaseFragment {
    return MainSettingsFragment.newInstance()
  }

  /**
   * The status bar color is applied after super.createAll, so it follows the base setup.
   */
  override fun createAll() {
    super.createAll()
    if (EnvironmentHelper.isBrisatiaKids()) {
      UIUtil.setStatusBarColorForKids(this@SettingsActivity)
    }
  }

  companion object {
    fun newIntent(context: Context?): Intent {
      return Intent(context, SettingsActivity::class.java)
    }
  }
}
