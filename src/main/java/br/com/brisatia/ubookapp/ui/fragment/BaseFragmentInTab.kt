/*
 * Extends BaseFragment with an overridable putWrapContentHeight hook that does nothing by default.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.view.View

import kotlinx.coroutines.CoroutineScope

open class BaseFragmentInTab : BaseFragment(), CoroutineScope {

    open fun putWrapContentHeight(isWrapContent: Boolean, view: View){
    }
}
