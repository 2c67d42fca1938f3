/*
 * Handles a back press by popping the current fragment manager's back stack when a visible
 * BackStackFragment is on screen, then tells the host BaseActivity to update its tab back list.
 */
package br.com.brisatia.ubookapp.ui.fragment

import br.com.brisatia.ubookapp.ui.activity.BaseActivity

open class BackStackFragment : BaseFragment() {

    /**
     * Walks the fragments of the activity's current fragment manager and returns true at the first
     * visible BackStackFragment, which can be this fragment itself; false without a context or a
     * match.
     */
    open fun handleBackPressed() : Boolean {
        if (context != null) {
            (context as BaseActivity).getCurrentFragmentManager().fragments.filterNotNull().forEach {
                if (it.isVisible) {
                    when (it) {
                        is BackStackFragment -> {
                            return@handleBackPressed true
                        }
                    }
                }
            }
        }
        return false
    }


    override fun onBackPressed(): Boolean {
        this@BackStackFragment.activity?.apply{
            val fragmentManager = (this as BaseActivity).getCurrentFragmentManager()

                // With an empty back stack the press is reported as not consumed.
                if (handleBackPressed() && fragmentManager.backStackEntryCount > 0) {
                    fragmentManager.popBackStack()
                    (activity as BaseActivity).removeTabBackListByTabCurrentPage()

                    return@onBackPressed true
                }
                else {
                    return@onBackPressed false
                }

        }

        // Reached only when there is no host activity; the press then counts as consumed.
        return true
    }
}
