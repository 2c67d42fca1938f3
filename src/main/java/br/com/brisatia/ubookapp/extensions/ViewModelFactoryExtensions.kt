package br.com.brisatia.ubookapp.extensions

import androidx.fragment.app.Fragment
import br.com.brisatia.ubookapp.ui.common.ViewModelFactory

/**
 * Function form of Fragment.viewModelFactory: a new factory bound to this fragment.
 */
fun Fragment.getViewModelFactory() = ViewModelFactory(this)
