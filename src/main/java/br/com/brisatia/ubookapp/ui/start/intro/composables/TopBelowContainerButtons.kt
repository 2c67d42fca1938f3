/*
 * Constraint block that places an element below a button container and insets it 60dp from each
 * side of the parent.
 */
package br.com.brisatia.ubookapp.ui.start.intro.composables

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class TopBelowContainerButtons(
    private val startContainerButtons: ConstrainedLayoutReference
) :
    (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            // Top and bottom are both linked with 20dp margins, so with default bias the element
            // sits centred between the container's bottom and the parent's bottom.
            top.linkTo(startContainerButtons.bottom, 20.dp)
            bottom.linkTo(parent.bottom, 20.dp)
            start.linkTo(parent.start, 60.dp)
            end.linkTo(parent.end, 60.dp)
        }
    }
}
