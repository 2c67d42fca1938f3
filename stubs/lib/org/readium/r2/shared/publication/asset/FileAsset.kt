// Stand-in for Readium 2.3's FileAsset (org.readium:r2-shared), which no registry serves: a
// publication file on disk, handed to Streamer.open.
package org.readium.r2.shared.publication.asset

import java.io.File

class FileAsset(val file: File) {

    val name: String
        get() = file.name
}
