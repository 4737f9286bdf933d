/*
 * File helpers: the fixed internal-storage location of the ffmpeg binary, and a stream-to-file
 * copy that reports success as a Boolean.
 */
package torranix.shortvideo.tiktop.utils

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

object FileUtils {
    fun getFfmpegFile(context: Context): File = File(context.filesDir, "ffmpeg")

    /**
     * Both streams are closed by use. Any IOException while opening, copying or closing turns into
     * false instead of propagating.
     */
    fun copyFile(input: InputStream, file: File): Boolean {
        return try {
            input.use { source -> FileOutputStream(file).use { source.copyTo(it) } }
            true
        } catch (e: IOException) {
            false
        }
    }
}
