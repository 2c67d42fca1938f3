/*
 * OkHttpProgressResponseBody calls update once per read, on whichever thread is reading the body.
 */
package br.com.brisatia.ubookapp.io.okhttp

/**
 * Told as a response body is read: the bytes read so far, the body's length (-1 when the server
 * did not send one), and done once the body is exhausted.
 */
interface OkHttpProgressListener {
    fun update(bytesRead: Long, contentLength: Long, done: Boolean)
}
