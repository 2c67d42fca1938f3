/*
 * Drives the Android TextToSpeech engine as a reading-system synthesizer. Each added utterance is
 * cut into sections no longer than the engine's input limit and queued, and only the head section
 * is spoken. Engine progress callbacks arrive on another thread, so each handler relaunches on the
 * main dispatcher and acts only if the callback's id matches the active id. Finishing a section
 * polls it and starts the next one, and the utterance end is reported only when the following
 * section belongs to a different utterance. Range callbacks record a spoken offset, so pause
 * followed by play resumes the head section near that point. init must run first so the listener
 * and callbacks are set.
 */
package app.reader

import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import com.telnetro.core.base.LocalizableString
import com.telnetro.readingsystem.base.TelnetroTtsSynthesizerConfigurationListener
import com.telnetro.readingsystem.base.TtsSynthesizer
import com.telnetro.readingsystem.base.TtsSynthesizerCallbacks
import com.telnetro.readingsystem.base.TtsUtteranceData
import java.util.LinkedList
import java.util.Locale
import java.util.Queue
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class AndroidTtsSynthesizer(
    private val textToSpeech: TextToSpeech
) : UtteranceProgressListener(), TtsSynthesizer, CoroutineScope {
    /**
     * String literal to be used as delimiter between the Utterances ID internally to make each one truly unique and
     * appending an increasing integer with each new one generated on the fly.
     *
     * The second operand has the responsibility of uniquely identifying the new utterance.
     */
    companion object {
        private const val uniqueUtteranceIdDelimiter = "-"
        /**
         * Shared by every instance through the companion and incremented for each non-null active
         * id, so two speak calls for the same utterance never share an engine id.
         */
        private var uniqueUtteranceIdIncrement = 0
    }

    /**
     * The engine's per-call character limit. It sets the section size in splitUtteranceData, and
     * onRangeStart multiplies it back to turn a section-relative position into one within the
     * whole utterance.
     */
    private val maxSpeechInputLength = TextToSpeech.getMaxSpeechInputLength()

    /**
     * Handlers launch here so that queue and flag state only changes on the main thread, while
     * engine callbacks arrive elsewhere.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    private var currentVolume: Double = 1.0
    /**
     * The head is the section being spoken or next to speak. It stays queued while speaking and is
     * removed only in onDone.
     */
    private val utteranceQueue: Queue<TtsUtteranceSectionData> = LinkedList()

    private var playing: Boolean = false

    /**
     * Holds the origin utterance id plus the delimiter and a counter, e.g. "7-12". It is null
     * between sections and after clearAndPause.
     */
    private var activeUtteranceId: String? = null

    private var muted: Boolean = false

    private var callbacks: TtsSynthesizerCallbacks? = null

    private var configurationListener: TelnetroTtsSynthesizerConfigurationListener? = null

    @Deprecated("Use the new setTelnetroTtsSynthesizerConfigurationListener method instead")
    var onBeforeSpeakInternal: (TextToSpeech, LocalizableString) -> Unit =
        { _, _ -> }

    /**
     * Characters of the head section, past its own charOffset, already reached by range callbacks.
     * formatText skips them on the next speak call, and the value is reset to 0 when a section
     * finishes.
     */
    private var currentOffset: Int = 0

    /**
     * The value of currentOffset when the last speak call began, because range starts are counted
     * from the trimmed text that call spoke.
     */
    private var speakStartOffset: Int = 0

    override fun init(callbacks: TtsSynthesizerCallbacks) {
        this.textToSpeech.setOnUtteranceProgressListener(this)
        this.callbacks = callbacks
    }

    override fun addUtterance(speechData: TtsUtteranceData) {
        // Captured before enqueuing: a non-empty queue means the onDone chain is already working
        // through it and will reach the new sections.
        val isQueueCurrentlyEmpty = utteranceQueue.isEmpty()
        val shouldSkip = configurationListener?.onShouldSkipUtterance(speechData) ?: false
        val sections = splitUtteranceData(speechData, shouldSkip)

        sections.forEach {
            utteranceQueue.offer(it)
        }

        // The size check covers a split that yields no sections, e.g. when charOffset lies past
        // the end of the text.
        if (playing && isQueueCurrentlyEmpty && utteranceQueue.size > 0) {
            playNextUtteranceFromQueue()
        }
    }

    override fun clearAndPause() {
        // The active id is cleared before stop, so the onStop posted for the stopped id no longer
        // matches and no pause is reported.
        playing = false
        setActiveUtteranceId(null)
        textToSpeech.stop()
        utteranceQueue.clear()
        currentOffset = 0
    }

    override fun destroy() {
        pause()
        this.textToSpeech.shutdown()
    }

    override fun play() {
        playing = true
        playNextUtteranceFromQueue()
    }

    /**
     * Keeps the active id and currentOffset, so a later play() respeaks the same head section from
     * the last range start. When called on the main thread, playing is already false before the
     * posted onStop runs.
     */
    override fun pause() {
        textToSpeech.stop()
        playing = false
    }

    fun setTelnetroTtsSynthesizerConfigurationListenerInternal(listener: TelnetroTtsSynthesizerConfigurationListener?) {
        this.configurationListener = listener
    }

    override fun setMuted(value: Boolean) {
        muted = value
    }

    override fun setPlaybackRate(rate: Double) {
        this.textToSpeech.setSpeechRate(rate.toFloat())
    }

    override fun setVolume(volume: Double) {
        currentVolume = volume
    }

    override fun onDone(utteranceId: String?) {
        launch {
            if (isActiveUtteranceId(utteranceId)) {
                // Non-null here, because isActiveUtteranceId just matched a non-null active id.
                val originalActiveUtteranceId = getOriginalActiveUtteranceId()!!

                setActiveUtteranceId(null)

                // Removes the finished head section, so the peek below sees the section that
                // follows it.
                utteranceQueue.poll()

                val isNextUtteranceSameAsCurrent = utteranceQueue.peek()?.let {
                    it.originTtsUtteranceData.id == originalActiveUtteranceId
                } ?: false

                // Intermediate sections of a long utterance end silently; the end callback fires
                // once, after its last section.
                if (!isNextUtteranceSameAsCurrent) {
                    callbacks?.onUtteranceEnd(originalActiveUtteranceId)
                }

                currentOffset = 0
                // The active id was cleared above, so this starts whatever utterance now heads the
                // queue.
                playNextUtteranceFromQueue()
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onError(utteranceId: String?) = onErrorOccurred(utteranceId)

    override fun onError(utteranceId: String?, errorCode: Int) =
        onErrorOccurred(utteranceId, errorCode)

    override fun onRangeStart(
        utteranceId: String?,
        start: Int,
        end: Int,
        frame: Int
    ) = super.onRangeStart(utteranceId, start, end, frame).also {
        launch {
            if (isActiveUtteranceId(utteranceId)) {
                val originalActiveUtteranceId = getOriginalActiveUtteranceId()!!

                val boundaryLength = end - start
                callbacks?.onUtteranceBoundary(
                    originalActiveUtteranceId,
                    utteranceQueue.peek()?.let {
                        // Position in the origin text: the sections before this one times the
                        // limit, plus the section's charOffset, plus the range start within the
                        // spoken text.
                        it.sectionOrderInFullData * maxSpeechInputLength + it.originTtsUtteranceData.charOffset + start
                    } ?: 0,
                    boundaryLength
                )

                // The range start is relative to the trimmed text, so it is added to the offset
                // that text began at. For example, a resume that began at 40 with a range start of
                // 10 stores 50.
                currentOffset = speakStartOffset + start
            }
        }
    }

    override fun onStart(utteranceId: String?) {
        // Nothing is reported when an utterance starts
        launch {
        }
    }

    override fun onStop(utteranceId: String?, interrupted: Boolean) {
        launch {
            if (isActiveUtteranceId(utteranceId)) {
                val originalActiveUtteranceId = getOriginalActiveUtteranceId()!!

                // Reports a pause only if the stop came while playback was still wanted, and
                // clears the flag so it is reported once.
                if (playing) {
                    callbacks?.onUtterancePaused(originalActiveUtteranceId)
                    playing = false
                }
            }
        }
    }

    private fun splitUtteranceData(
        data: TtsUtteranceData,
        shouldSkip: Boolean
    ): List<TtsUtteranceSectionData> {
        val text = data.text.value
        val textLength = text.length
        // Empty text still produces one section, so the utterance passes through speakText, is
        // treated as done and gets its end callback.
        if (textLength == 0) {
            return listOf(
                TtsUtteranceSectionData(
                    sectionOrderInFullData = 0,
                    charOffset = data.charOffset,
                    text = data.text,
                    shouldSkip = shouldSkip,
                    originTtsUtteranceData = data
                )
            )
        }

        val sections = mutableListOf<TtsUtteranceSectionData>()

        val charOffset = data.charOffset
        // Whole sections lying before the starting offset are skipped. With a limit of 4000 and
        // charOffset 4500, the order starts at 1 and the first section keeps an inner offset of
        // 500.
        val firstSectionOrder = charOffset / maxSpeechInputLength
        var firstSectionCharOffset = charOffset % maxSpeechInputLength

        var currentSectionOrder = firstSectionOrder
        // Continuing that example with 9000 characters, the drop leaves 5000. That gives section 1
        // (characters 4000 to 7999, offset 500) and then section 2 (the last 1000, offset 0).
        var remainingText = text.drop(maxSpeechInputLength * currentSectionOrder)
        while (remainingText.length > maxSpeechInputLength) {
            sections.add(
                TtsUtteranceSectionData(
                    sectionOrderInFullData = currentSectionOrder,
                    charOffset = if (currentSectionOrder == firstSectionOrder) {
                        firstSectionCharOffset
                    } else {
                        0
                    },
                    text = data.text.copy(value = remainingText.take(maxSpeechInputLength)),
                    shouldSkip = shouldSkip,
                    originTtsUtteranceData = data,
                )
            )

            remainingText = remainingText.drop(maxSpeechInputLength)
            currentSectionOrder++
        }

        if (remainingText.isNotEmpty()) {
            sections.add(
                TtsUtteranceSectionData(
                    sectionOrderInFullData = currentSectionOrder,
                    charOffset = if (currentSectionOrder == firstSectionOrder) {
                        firstSectionCharOffset
                    } else {
                        0
                    },
                    text = data.text.copy(value = remainingText),
                    shouldSkip = shouldSkip,
                    originTtsUtteranceData = data,
                )
            )
        }

        return sections
    }

    private fun onErrorOccurred(utteranceId: String?, errorCode: Int? = null) {
        launch {
            if (isActiveUtteranceId(utteranceId)) {
                val originalActiveUtteranceId = getOriginalActiveUtteranceId()!!

                callbacks?.onUtteranceError(
                    originalActiveUtteranceId,
                    "Error while playing utterance id: $originalActiveUtteranceId. System error code: $errorCode"
                )
            }
        }
    }

    private fun playNextUtteranceFromQueue() {
        // If it cannot be played, do nothing further
        val utteranceData = utteranceQueue.peek() ?: return
        // Sections stay queued while paused; play() and addUtterance call back here once playing
        // is set.
        if (!playing) return

        // While an utterance is active, only continue with sections that belong to that same utterance
        if (activeUtteranceId != null) {
            val originalActiveUtteranceId = getOriginalActiveUtteranceId()!!

            // A different utterance at the head stays waiting until onDone clears the active id.
            if (originalActiveUtteranceId != utteranceData.originTtsUtteranceData.id) {
                return
            }
        }

        speakText(utteranceData)
    }

    private fun isActiveUtteranceId(utteranceId: String?): Boolean {
        return utteranceId != null && utteranceId == activeUtteranceId
    }

    private fun getOriginalActiveUtteranceId(): Int? {
        // Recovers the origin id by parsing the text before the first delimiter as an Int, which
        // the callbacks and queue comparisons use.
        return activeUtteranceId?.substringBefore(uniqueUtteranceIdDelimiter)?.toInt()
    }

    private fun speakText(utteranceData: TtsUtteranceSectionData) {
        setLanguage(utteranceData)

        // A fresh counter suffix is added on each call, so callbacks from an earlier, flushed
        // speak of the same utterance no longer match.
        setActiveUtteranceId("${utteranceData.originTtsUtteranceData.id}")

        val utteranceId = this.activeUtteranceId!!

        // Remembers where this speak starts, so onRangeStart can turn relative starts into section
        // offsets.
        speakStartOffset = currentOffset
        val formattedText = formatText(utteranceData)

        // Empty or skipped sections are not sent to the engine. onDone is called with the new id
        // and, since it launches, advances the queue on a later main-thread turn rather than
        // recursively.
        if (formattedText.isEmpty() || utteranceData.shouldSkip) {
            onDone(utteranceId)
        } else {
            sendCallbackToUser(utteranceData, formattedText)

            // QUEUE_FLUSH drops anything the engine still holds, because the queue here decides
            // what is spoken next.
            textToSpeech.speak(
                formattedText,
                TextToSpeech.QUEUE_FLUSH,
                getVolumeBundle(),
                utteranceId
            )
        }

    }

    private fun formatText(utteranceData: TtsUtteranceSectionData): String {
        val text = utteranceData.text.value
        // Clamped to 0..length. For example, a length of 100 with currentOffset 30 and charOffset
        // 20 drops 50 characters, while a total of 120 drops all of them, leaving empty text that
        // speakText treats as done.
        val offset = (currentOffset + utteranceData.charOffset).let {
            if (text.length <= it) {
                text.length
            } else if (it >= 0) {
                it
            } else 0
        }

        return text.removeRange(0, offset).toString()
    }

    private fun sendCallbackToUser(
        utteranceData: TtsUtteranceSectionData,
        formattedText: String
    ) {
        val localizedUtteranceSpeechData =
            LocalizableString(
                dir = utteranceData.text.dir,
                lang = utteranceData.text.lang,
                value = formattedText
            )

        // Both hooks receive the trimmed text that will actually be spoken, not the whole section.
        this.configurationListener?.onBeforeSpeak(
            this.textToSpeech,
            localizedUtteranceSpeechData,
            utteranceData.originTtsUtteranceData
        )

        this.onBeforeSpeakInternal.invoke(this.textToSpeech, localizedUtteranceSpeechData)
    }

    private fun setActiveUtteranceId(utteranceId: String?) {
        this.activeUtteranceId =
            utteranceId?.let {
                "$it${uniqueUtteranceIdDelimiter}${uniqueUtteranceIdIncrement++}"
            }
    }

    private fun setLanguage(utteranceData: TtsUtteranceSectionData) {
        // set the lang for the sections TTS.
        val utteranceLang = utteranceData.text.lang?.let { Locale.forLanguageTag(it) }

        // Fall back to the default locale when the section has no language
        textToSpeech.setLanguage(utteranceLang ?: Locale.getDefault())
    }

    private fun getVolumeBundle(): Bundle =
        Bundle().apply { putFloat("volume", (if (muted) 0 else currentVolume).toFloat()) }
}
