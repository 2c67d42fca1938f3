/*
 * Hosts one child fragment inside a placeholder layout. The caller sets fragmentToAttach before
 * the fragment attaches, and onAttach then adds it as the primary navigation fragment.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.content.Context

import androidx.fragment.app.Fragment

import br.com.brisatia.ubookapp.R

class ReplaceableBottomBarFragment : BackStackFragment() {

    /**
     * Read only in onAttach, so a value assigned after attachment is not shown.
     */
    var fragmentToAttach: Fragment? = null

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_placeholder
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        fragmentToAttach?.let {
            childFragmentManager.beginTransaction().add(R.id.fragment_placeholder, it).setPrimaryNavigationFragment(it).commit()
        }
    }

    companion object {
        fun newInstance(): ReplaceableBottomBarFragment {
            return ReplaceableBottomBarFragment()
        }
    }
}
