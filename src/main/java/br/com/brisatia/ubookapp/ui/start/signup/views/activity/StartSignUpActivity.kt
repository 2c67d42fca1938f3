/*
 * Opens the sign-up screen: getFragmentInstance creates a StartSignUpFragment, stores it in the
 * fragment field and returns it, and newIntent builds the intent that starts this activity.
 */
package br.com.brisatia.ubookapp.ui.start.signup.views.activity

import android.content.Context
import android.content.Intent

import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.start.signup.views.StartSignUpFragment

class StartSignUpActivity : BaseActivity() {

    override fun getFragmentInstance(): BaseFragment {
        fragment = StartSignUpFragment.newInstance()
        return (fragment)
    }

    /**
     * Being lateinit, reading this before getFragmentInstance has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var fragment: StartSignUpFragment

    companion object {
        fun newIntent(context: Context): Intent = Intent(context, StartSignUpActivity::class.java)
    }
}
