/*
 * Function object that formats one byte as two lowercase hex digits, such as ff for -1.
 */
package drm.font

object HexByteFormatter : (Byte) -> String {
    override fun invoke(byte: Byte) = "%02x".format(byte)
}
