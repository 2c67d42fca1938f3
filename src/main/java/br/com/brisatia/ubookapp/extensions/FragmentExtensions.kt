/*
 * Builds a new ViewModelFactory for the fragment each time the property is read.
 */
package br.com.brisatia.ubookapp.extensions

import androidx.fragment.app.Fragment
import br.com.brisatia.ubookapp.ui.common.ViewModelFactory

val Fragment.viewModelFactory
    get() = ViewModelFactory(this)
