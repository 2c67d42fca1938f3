/*
 * LRU cache of chunk bytes whose capacity counts bytes, not entries.
 */
package zipresource

import android.util.LruCache

class ChunkCache(maxSize: Int) : LruCache<String, ByteArray>(maxSize) {
    override fun sizeOf(key: String, value: ByteArray): Int {
        return value.size
    }
}
