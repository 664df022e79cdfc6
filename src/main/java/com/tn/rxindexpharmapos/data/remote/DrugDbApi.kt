/*
 * Wraps the backend drug-database endpoints and runs each request through guard.safe, so callers
 * get an ApiResult. Version, strips and changes are decoded into DTOs, while the snapshot is
 * streamed straight to a file with progress reporting.
 */
package com.tn.rxindexpharmapos.data.remote

import com.tn.rxindexpharmapos.core.io.writeChannelToFile
import com.tn.rxindexpharmapos.core.network.ApiGuard
import com.tn.rxindexpharmapos.core.network.ApiResult
import com.tn.rxindexpharmapos.data.dto.DrugDbChangesDto
import com.tn.rxindexpharmapos.data.dto.DrugDbVersionDto
import com.tn.rxindexpharmapos.data.dto.DrugStripsDto

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.timeout
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.prepareGet
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.HttpHeaders
import io.ktor.http.appendPathSegments
import io.ktor.http.contentLength

/**
 * Backend drug-database feed.
 *
 * The full database is streamed to a local file as a snapshot (requested
 * with gzip transfer encoding) instead of being decoded as a DTO.
 */
class DrugDbApi(
    private val client: HttpClient,
    private val guard: ApiGuard,
) {

    /** Current backend database version. */
    suspend fun version(): ApiResult<DrugDbVersionDto> = guard.safe {
        client.get { url { appendPathSegments("drugdb", "version") } }
            .body<DrugDbVersionDto>()
    }

    /**
     * onProgress gets the bytes written so far and the total, which is null when the response has
     * no Content-Length.
     */
    suspend fun downloadSnapshot(
        destPath: String,
        onProgress: (Long, Long?) -> Unit = { _, _ -> },
    ): ApiResult<SnapshotDownload> = guard.safe {
        // execute keeps the response open only inside its block, so the body is streamed there.
        client.prepareGet {
            url { appendPathSegments("drugdb", "snapshot") }
            header(HttpHeaders.AcceptEncoding, "gzip")
            // The whole download may take up to ten minutes, but sixty idle seconds on the socket
            // fail it.
            timeout {
                requestTimeoutMillis = 600_000
                socketTimeoutMillis = 60_000
            }
        }.execute { response ->
            val version = response.headers["X-Drugdb-Version"]?.toLongOrNull() ?: 0L
            val total = response.contentLength()
            var bytes = 0L
            // bytes keeps the last reported count, so it stays 0 if the writer never calls back.
            writeChannelToFile(response.bodyAsChannel(), destPath) { written ->
                bytes = written
                onProgress(written, total)
            }
            // version is 0 when the X-Drugdb-Version header is missing or is not a number.
            SnapshotDownload(version, bytes)
        }
    }

    suspend fun strips(): ApiResult<DrugStripsDto> = guard.safe {
        client.get { url { appendPathSegments("drugdb", "strips") } }
            .body<DrugStripsDto>()
    }

    suspend fun changes(since: Long): ApiResult<DrugDbChangesDto> = guard.safe {
        client.get {
            url { appendPathSegments("drugdb", "changes") }
            // For example, since=42 yields drugdb/changes?since=42.
            parameter("since", since)
        }.body<DrugDbChangesDto>()
    }
}
