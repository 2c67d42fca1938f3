/*
 * Screen that hosts StartIntroFragment. BaseActivity gets its content from getFragmentInstance,
 * and newIntent builds the Intent that callers use to start this activity.
 */
package br.com.brisatia.ubookapp.ui.start.intro.views.activity

import android.content.Context
import android.content.Intent

import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.start.intro.views.StartIntroFragment

class StartIntroActivity : BaseActivity() {

    override fun getFragmentInstance(): BaseFragment? {
        return StartIntroFragment.newInstance()
    }

    companion object {
        @JvmStatic
        fun newIntent(context: Context?): Intent {
            return Intent(context, StartIntroActivity::class.java)
        }
    }
}
