// Stand-in for Readium 2.3's IR2Activity (org.readium:r2-navigator), which no registry serves: the
// host of a reading screen, with the members the app implements.
package org.readium.r2.navigator

import android.content.SharedPreferences
import org.readium.r2.navigator.pager.R2ViewPager
import org.readium.r2.shared.publication.Publication

interface IR2Activity {
    val publication: Publication
    val preferences: SharedPreferences
    val publicationIdentifier: String
    val publicationFileName: String
    val publicationPath: String
    val bookId: Long
    val resourcePager: R2ViewPager?

    fun toggleActionBar() {}
}
