/*
 * Finds a per-user data directory and runs blocking file I/O on Dispatchers.IO. writeChannelToFile
 * copies a Ktor channel into a file and reports running byte totals. readGzipLines reads a file
 * that ungzip finds to be gzip or plain, and passes its non-blank UTF-8 lines to a suspend
 * callback in batches.
 */
package com.tn.rxindexpharmapos.core.io

import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.jvm.javaio.toInputStream

/** %LOCALAPPDATA%\rxIndexPharmaPos, falling back to the user home directory; created if missing. */
fun appDataDir(): String {
    // A blank LOCALAPPDATA counts as unset, so the directory then goes under user.home.
    val base = System.getenv("LOCALAPPDATA")?.takeIf { it.isNotBlank() } ?: System.getProperty("user.home")
    val dir = java.io.File(base, "rxIndexPharmaPos")
    dir.mkdirs()
    return dir.absolutePath
}

fun fileExists(path: String): Boolean = java.io.File(path).exists()

fun deleteFile(path: String) {
    runCatching { java.io.File(path).delete() }
}

suspend fun writeChannelToFile(
    channel: ByteReadChannel,
    path: String,
    onBytes: (Long) -> Unit,
) {
    kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
        channel.toInputStream().use { input ->
            java.io.FileOutputStream(java.io.File(path)).use { out ->
                val buf = ByteArray(DEFAULT_BUFFER_SIZE * 8)
                var total = 0L
                while (true) {
                    val n = input.read(buf)
                    if (n < 0) break
                    out.write(buf, 0, n)
                    total += n
                    // onBytes gets the running total, not the size of each read: reads of 65536
                    // and then 100 bytes report 65536, then 65636.
                    onBytes(total)
                }
            }
        }
    }
}

suspend fun readGzipLines(path: String, chunkSize: Int, onChunk: suspend (List<String>) -> Unit) {
    java.io.BufferedReader(
        java.io.InputStreamReader(
            ungzip(java.io.FileInputStream(path)),
            Charsets.UTF_8,
        ),
    ).use { reader ->
        val buf = ArrayList<String>(chunkSize)
        while (true) {
            // Only the blocking readLine switches to Dispatchers.IO, so onChunk runs in the
            // caller's context.
            val line = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                reader.readLine()
            } ?: break
            if (line.isBlank()) continue
            buf.add(line)
            if (buf.size >= chunkSize) {
                onChunk(buf.toList())
                buf.clear()
            }
        }
        // Sends the last partial batch: with chunkSize 500 and 1203 lines, the batches are 500,
        // 500 and 203.
        if (buf.isNotEmpty()) onChunk(buf.toList())
    }
}

/** Gzip when the stream starts with the 1f 8b magic; the plain stream otherwise. */
private fun ungzip(raw: java.io.InputStream): java.io.InputStream {
    val buffered = raw.buffered()
    buffered.mark(2)
    val gzip = buffered.read() == 0x1f && buffered.read() == 0x8b
    // Rewinds the two peeked bytes, so both the gzip reader and the plain reader start at the
    // first byte.
    buffered.reset()
    return if (gzip) java.util.zip.GZIPInputStream(buffered) else buffered
}
