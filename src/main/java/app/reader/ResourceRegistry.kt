package app.reader

import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.core.io.ResourceProvider
import java.util.concurrent.ConcurrentHashMap

class ResourceRegistry {
    /**
     * Key is the publication handle and value is the publication.
     */
    val publications = ConcurrentHashMap<Int, ReaderPublicationImpl>()

    /**
     * Key is the player id and value is the sync media player.
     */
    val syncMediaPlayers = ConcurrentHashMap<Int, SyncMediaPlayerImpl>()

    /**
     * Key is the data source ID, and Value is the data source.
     *
     * ID is provided by [lastDataSourceId]
     */
    val dataSources = ConcurrentHashMap<Int, RandomAccessDataSource>()

    val resourceProviders = ConcurrentHashMap<Int, ResourceProvider>()

    /**
     * The last data source ID used.
     *
     * This is used to generate unique data source IDs.
     *
     * To add a data source from outside, use [addDataSource]
     */
    var lastDataSourceId: Int = 0
        private set

    fun registerPublication(publication: ReaderPublicationImpl) {
        // A publication with the same handle replaces the earlier entry.
        publications[publication.publicationHandle] = publication
    }

    /**
     * Adds a data source to the registry and returns the handle to the data source.
     */
    @Synchronized
    fun addDataSource(dataSource: RandomAccessDataSource): Int {
        // IDs start from 1.
        lastDataSourceId++
        dataSources[lastDataSourceId] = dataSource
        // Handles start at 1, so 0 is never returned for a registered source; after Int.MAX_VALUE
        // the counter wraps to negative values.
        return lastDataSourceId
    }

    /**
     * Removes a data source added by [addDataSource].
     */
    fun removeDataSource(handle: Int) {
        // Unknown handles are ignored, and removed handles are never reissued because the counter
        // only grows.
        dataSources.remove(handle)
    }
}
