// Stand-in for Readium 2.3's Navigator (org.readium:r2-navigator), which no registry serves: moves
// through a publication and reports the current location.
package org.readium.r2.navigator

import kotlinx.coroutines.flow.StateFlow
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Locator

interface Navigator {

    val currentLocator: StateFlow<Locator>

    fun go(locator: Locator, animated: Boolean = false, completion: () -> Unit = {}): Boolean

    fun go(link: Link, animated: Boolean = false, completion: () -> Unit = {}): Boolean

    fun goForward(animated: Boolean = false, completion: () -> Unit = {}): Boolean

    fun goBackward(animated: Boolean = false, completion: () -> Unit = {}): Boolean

    interface Listener
}
