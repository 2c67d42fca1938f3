/*
 * Runs ArchiveDecoder on the IO dispatcher so JSON parsing and the signature chunk read stay off
 * the calling thread; the suspended caller resumes with the decoder's result.
 */
package zipresource

import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.core.io.ZipResourceProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ArchiveParser(
    private val source: RandomAccessDataSource,
    private val bytes: ByteArray
) {
    suspend fun parse(): TelnetroResult<ZipResourceProvider> {
        return withContext(Dispatchers.IO) {
            ArchiveDecoder(bytes, source).decode()
        }
    }
}
