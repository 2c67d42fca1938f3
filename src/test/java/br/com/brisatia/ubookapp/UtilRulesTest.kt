/*
 * Checks how a count of seconds is formatted: 3605 gives 1h00m05s, and shorter spans drop the
 * leading hour or minute part.
 */
package br.com.brisatia.ubookapp

import br.com.brisatia.ubookapp.utils.UIUtil
import org.junit.Assert.assertEquals
import org.junit.Test

class UtilRulesTest {
    @Test
    fun aDurationShowsItsHoursMinutesAndSeconds() {
        assertEquals("1h00m05s", UIUtil.getFormattedDuration(3605))
        assertEquals("01m05s", UIUtil.getFormattedDuration(65))
        assertEquals("45s", UIUtil.getFormattedDuration(45))
    }
}
