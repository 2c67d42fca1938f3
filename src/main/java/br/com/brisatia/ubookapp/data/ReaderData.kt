/*
 * One mutable field, starting empty and replaced for each book that is opened.
 */
package br.com.brisatia.ubookapp.data

/**
 * State of the book open in the reader: the DRM key its download came with, empty when the book
 * is not encrypted.
 */
class ReaderData {
    var drmKey = ""
}
