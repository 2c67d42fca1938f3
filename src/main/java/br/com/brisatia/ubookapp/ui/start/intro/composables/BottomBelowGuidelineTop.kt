/*
 * Constraint block that centres an element horizontally in its parent and rests its bottom on a
 * horizontal guideline.
 */
package br.com.brisatia.ubookapp.ui.start.intro.composables

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope

internal class BottomBelowGuidelineTop(
    private val guidelineTop: ConstraintLayoutBaseScope.HorizontalAnchor
)  : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            // The 20dp margin keeps the element's bottom edge 20dp above the guideline.
            bottom.linkTo(guidelineTop, margin = 20.dp)
        }
    }
}
