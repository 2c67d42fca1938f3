/*
 * Holds one queued chunk of an utterance, with its section order and inner offset in the full
 * text.
 */
package app.reader

import com.telnetro.core.base.LocalizableString
import com.telnetro.readingsystem.base.TtsUtteranceData

internal data class TtsUtteranceSectionData(
    val sectionOrderInFullData: Int,
    val charOffset: Int,
    val text: LocalizableString,
    val shouldSkip: Boolean,
    val originTtsUtteranceData: TtsUtteranceData,
)
