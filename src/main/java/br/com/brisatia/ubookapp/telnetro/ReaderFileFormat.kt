/*
 * Enumerates the two reader file formats, PDF and EPUB.
 */
package br.com.brisatia.ubookapp.telnetro

enum class ReaderFileFormat {
    PDF,
    EPUB,
}
