/*
 * Constraint block that places an element in the space under a horizontal guideline, with 82dp
 * vertical margins and 60dp side insets.
 */
package br.com.brisatia.ubookapp.ui.start.intro.composables

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope

internal class TopBelowGuidelineBottomAlt(
    private val guidelineBottom: ConstraintLayoutBaseScope.HorizontalAnchor
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            top.linkTo(guidelineBottom, margin = 82.dp)
            // Start and end are both linked with 60dp margins, so a narrower element is centred
            // horizontally with equal gaps on each side.
            start.linkTo(parent.start, margin = 60.dp)
            end.linkTo(parent.end, margin = 60.dp)
            bottom.linkTo(parent.bottom, margin = 82.dp)
        }
    }
}
