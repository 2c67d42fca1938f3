/*
 * Stateless constraint block that centres an element horizontally in its parent and places its top
 * 8dp below the parent's top edge.
 */
package br.com.brisatia.ubookapp.ui.start.intro.composables

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope

internal object StartScreenHeaderConstraints :
    (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.start.linkTo(constrainScope.parent.start)
        constrainScope.end.linkTo(constrainScope.parent.end)
        constrainScope.top.linkTo(constrainScope.parent.top, margin = 8.dp)
    }
}
