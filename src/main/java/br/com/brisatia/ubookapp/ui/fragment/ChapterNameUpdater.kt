/*
 * Curried function value: given a fragment, it returns a callback that reads navigation references
 * in range and sets the fragment's currentChapterName from chapterList.
 */
package br.com.brisatia.ubookapp.ui.fragment

import com.telnetro.readingsystem.base.FetchNavigationItemReferencesResultData
import com.telnetro.readingsystem.base.NavigationCollectionType
import com.brisatia.util.Logger

internal val chapterNameUpdater = { fragment: ReaderTelnetroFragment ->
    { it : FetchNavigationItemReferencesResultData ->
        for (navigationItemReference in it.itemsInRange) {
            // Only TOC entries are matched, by id against chapterIndex; the last match wins, so
            // ids 3 then 5 give chapter 5's name.
            if (navigationItemReference.collectionType == NavigationCollectionType.TOC) {
                for (chapter in fragment.chapterList) {
                    if (navigationItemReference.navigationItemId == chapter.chapterIndex) {
                        fragment. currentChapterName = chapter.name
                    }
                }
            }
        }
        // In case a navigation entry can't be found inside table of contents
        if (fragment.currentChapterName == "")
            // A name from an earlier call is kept, so only an empty name falls back here, and this
            // needs a non-empty chapterList.
            fragment.currentChapterName = fragment.chapterList[0].name
        Logger.d(
            "[ReaderTelnetroFragment : onReadingPositionChanged] Current chapter name: ${fragment.currentChapterName}"
        )
    }
}
