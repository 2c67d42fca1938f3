/*
 * Wraps one search iterator on the channel's side, identified by a counter-assigned id, behind
 * SearchResultItemIterator. Each fetch method passes that id to the channel and returns any thrown
 * error as a TelnetroResult.Error instead of rethrowing it. Finalization posts a destroy
 * notification for the same id.
 */
package search

import android.os.Handler
import android.os.Looper
import app.bridge.channel.SearchChannel
import com.telnetro.core.io.TelnetroResult
import com.telnetro.nativebridge.message.search.SearchOutgoingNotification
import com.telnetro.readingsystem.base.SearchResultItem
import com.telnetro.readingsystem.exception.toTelnetroException
import com.telnetro.readingsystem.search.SearchResultItemIterator

/**
 * Adapts the channel's throwing suspend calls to TelnetroResult; every call is keyed by this
 * object's iteratorId.
 */
internal class SearchIterator(private val channel: SearchChannel) : SearchResultItemIterator {
    /**
     * Reads the counter as this id, then stores the next value, e.g. counter 4 gives id 4 and
     * leaves 5.
     */
    val iteratorId = IteratorCounter.get().also { IteratorCounter.set(it + 1) }

    private fun notifyDestroy() {
        channel.send(
            SearchOutgoingNotification.DestroyIterator(iteratorId)
        )
    }

    // Tells the native side to release the iterator once this object is collected.
    fun finalize() {
        // Posts the send to the main looper instead of sending from the thread running finalize.
        Handler(Looper.getMainLooper()).post {
            notifyDestroy()
        }
    }

    /**
     * A null item is still wrapped as Success, not treated as an error.
     */
    override suspend fun next(): TelnetroResult<SearchResultItem?> {
        return try {
            TelnetroResult.Success(
                channel.fetchNextItem(iteratorId = iteratorId)
            )
        } catch (error: Throwable) {
            TelnetroResult.Error(
                error.toTelnetroException()
            )
        }
    }

    /**
     * count is passed as maxAmount.
     */
    override suspend fun take(count: Int): TelnetroResult<out List<SearchResultItem>> {
        return try {
            TelnetroResult.Success(
                channel.takeItems(iteratorId = iteratorId, maxAmount = count)
            )
        } catch (error: Throwable) {
            TelnetroResult.Error(
                error.toTelnetroException()
            )
        }
    }

    override suspend fun takeRemaining(): TelnetroResult<out List<SearchResultItem>> {
        return try {
            TelnetroResult.Success(
                channel.takeRemainingItems(iteratorId = iteratorId)
            )
        } catch (error: Throwable) {
            TelnetroResult.Error(
                error.toTelnetroException()
            )
        }
    }
}
