/*
 * Helpers for images and assets: one draws a PictureDrawable into a new bitmap, one compresses a
 * bitmap into a file and returns a Boolean for success, and one copies a bundled asset to a file
 * path in chunks. They share no state, and the two file helpers log failures instead of throwing
 * them.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.PictureDrawable
import com.brisatia.util.Logger
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object ResourceUtil {

    fun drawableToBitmap(drawable: PictureDrawable): Bitmap {
        // The bitmap takes the drawable's intrinsic size, so the picture is drawn at its own
        // scale; createBitmap throws if that size is zero or less.
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawPicture(drawable.picture)
        return bitmap
    }

    fun saveBitmapToFile(imageFile: File, bm: Bitmap, format: Bitmap.CompressFormat?, quality: Int): Boolean {
        var out: FileOutputStream? = null
        try {
            out = FileOutputStream(imageFile)
            // With a null format nothing is written, so the file is left empty and the method
            // still returns true.
            format?.let { bm.compress(it, quality, out) }
            out.close()
            return true
        } catch (e: IOException) {
            Logger.e("[ResourceUtil : saveBitmapToFile] Error when save file: " + e.message)
            if (out != null) {
                try {
                    out.close()
                } catch (e1: IOException) {
                    e1.printStackTrace()
                }
            }
            return false
        }
    }

    fun copyAssetFile(context: Context, sourceFilename: String, targetFilename: String) {
        val assetManager = context.assets
        try {
            val inputStream = assetManager.open(sourceFilename)
            val outputStream = FileOutputStream(targetFilename)
            try {
                var read: Int
                val buffer = ByteArray(1024)

                // read holds the byte count of each chunk, and -1 ends the loop; a 2500-byte asset
                // is written as 1024, 1024 and 452 bytes.
                while (inputStream.read(buffer).also { read = it } != -1) {
                    outputStream.write(buffer, 0, read)
                }
            } catch (e: IOException) {
                Logger.e("[ResourceUtil : copyAssetFile] Failed to copy asset file: $sourceFilename to: $targetFilename")
            } finally {
                try {
                    inputStream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                try {
                    outputStream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            // Failures to open the asset or to create the target file end up here.
            Logger.e("[ResourceUtil : copyAssetFile] Failed to copy asset file: {$e.message}")
        }
    }
}
