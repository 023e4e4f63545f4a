/*
 * Moves files between the device and the share server over HttpURLConnection. Downloads are
 * written to the app's external Downloads folder. Uploads PUT the whole content of a content URI
 * to the server address followed by the encoded name. Both run through transfer, which works on
 * the IO dispatcher and always disconnects. Both stream through copy, which reports whole
 * percentages only when the value changes.
 */
package com.jalnedor.alhaider.repository

import android.content.Context
import android.net.Uri
import android.os.Environment
import com.jalnedor.alhaider.R
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ChatShareRepository(private val context: Context) {
    /**
     * An existing file with the same name is truncated and overwritten.
     */
    suspend fun downloadFile(url: String, name: String, onProgress: (Int) -> Unit): Result<File> =
        transfer(url) { connection ->
            val file = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name)
            // connection.inputStream is opened before the file, so an error status such as 404
            // throws there and no empty file is left.
            connection.inputStream.use { input ->
                file.outputStream().use { copy(input, it, connection.contentLengthLong, onProgress) }
            }
            file
        }

    /** Sends the bytes behind [uri] to the share server; the result is the file's address there. */
    suspend fun uploadFile(uri: Uri, name: String, onProgress: (Int) -> Unit): Result<String> {
        // Uri.encode keeps the name one path segment, for example "my photo.jpg" becomes
        // "my%20photo.jpg", and a "/" is encoded too.
        val address = context.getString(R.string.share_server_url) + Uri.encode(name)
        return transfer(address) { connection ->
            val bytes = context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
            connection.requestMethod = "PUT"
            connection.doOutput = true
            // Sends a Content-Length of exactly bytes.size and streams the body rather than
            // buffering it again.
            connection.setFixedLengthStreamingMode(bytes.size)
            connection.outputStream.use { copy(bytes.inputStream(), it, bytes.size.toLong(), onProgress) }
            address
        }
    }

    /** An answer that isn't 2xx, or an I/O error, gives a failed Result. */
    private suspend fun <T> transfer(url: String, block: (HttpURLConnection) -> T): Result<T> =
        withContext(Dispatchers.IO) {
            runCatching {
                val connection = URL(url).openConnection() as HttpURLConnection
                try {
                    // The status is read only after block has run, so an upload's body is fully
                    // sent before its answer is checked.
                    block(connection).also {
                        if (connection.responseCode !in 200..299) throw IOException("HTTP ${connection.responseCode}")
                    }
                } finally {
                    connection.disconnect()
                }
            }
        }

    private fun copy(input: InputStream, output: OutputStream, total: Long, onProgress: (Int) -> Unit) {
        val buffer = ByteArray(8192)
        var done = 0L
        // Starts at -1 so the first real value, even 0, is reported.
        var reported = -1
        while (true) {
            val count = input.read(buffer)
            if (count < 0) break
            output.write(buffer, 0, count)
            done += count
            // With total 20000, reads of 8192, 8192 and 3616 bytes report 40, 81 and 100. With an
            // unknown length (total -1) percent stays -1, so onProgress is never called.
            val percent = if (total > 0) (done * 100 / total).toInt() else reported
            if (percent != reported) {
                reported = percent
                onProgress(percent)
            }
        }
    }
}
