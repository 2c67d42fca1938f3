/*
 * Pairs a zip archive's size with its ZipArchiveInformation as one immutable value.
 */
package envelope

import com.telnetro.core.io.resourceprovider.zip.ZipArchiveInformation

data class ZipArchiveInformationEnvelope(
    val zipArchiveSize: Long,
    val zipArchiveInformation: ZipArchiveInformation,
)
