/*
 * Constraint block that places an element below a horizontal guideline and insets it 60dp from
 * each side of the parent.
 */
package br.com.brisatia.ubookapp.ui.start.intro.composables

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope

internal class TopBelowGuidelineBottom(
    private val guidelineBottom: ConstraintLayoutBaseScope.HorizontalAnchor
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            // Top and bottom are both linked with 82dp margins, so with default bias the element
            // sits centred in the band between the guideline and the parent's bottom.
            top.linkTo(guidelineBottom, margin = 82.dp)
            start.linkTo(parent.start, margin = 60.dp)
            end.linkTo(parent.end, margin = 60.dp)
            bottom.linkTo(parent.bottom, margin = 82.dp)
        }
    }
}
