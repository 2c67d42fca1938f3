// Stand-in for Readium 2.3's Streamer (org.readium:r2-streamer), which no registry serves: opens a
// publication file with the EPUB parser, as the real streamer does for EPUB assets.
package org.readium.r2.streamer

import android.content.Context
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.asset.FileAsset
import org.readium.r2.shared.util.Try
import org.readium.r2.streamer.parser.epub.EpubParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class Streamer(context: Context) {

    /**
     * allowUserInteraction, credentials and sender are ignored here, while Readium passes them to
     * its content protections to unlock a publication.
     */
    suspend fun open(
        asset: FileAsset,
        allowUserInteraction: Boolean,
        credentials: String? = null,
        sender: Any? = null
    ): Try<Publication, Exception> = withContext(Dispatchers.IO) {
        if (!asset.file.isFile) {
            return@withContext Try.Failure(java.io.FileNotFoundException(asset.file.path))
        }
        val box = EpubParser().parse(asset.file.path, asset.name)
            ?: return@withContext Try.Failure(IllegalArgumentException("Not a readable EPUB: ${asset.name}"))
        Try.Success(box.publication)
    }
}
