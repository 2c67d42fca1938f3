/*
 * Creates a fragment's view models by reflection, calling each model class's constructor that
 * takes no arguments.
 */
package br.com.brisatia.ubookapp.ui.common

import androidx.fragment.app.Fragment
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

/**
 * Builds the screens' view models for a fragment. Every view model of the app has a constructor
 * without arguments; the factory is bound to the fragment's saved state and arguments so the
 * models live in the fragment's scope.
 */
class ViewModelFactory(fragment: Fragment) :
    AbstractSavedStateViewModelFactory(fragment, fragment.arguments) {

    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        // The SavedStateHandle is not passed to the model; a class with no argument-free
        // constructor makes this reflective call throw.
        return modelClass.getDeclaredConstructor().newInstance()
    }
}
