package com.tn.rxindexpharmapos.data.sync

import com.tn.rxindexpharmapos.core.io.appDataDir
import com.tn.rxindexpharmapos.core.io.deleteFile
import com.tn.rxindexpharmapos.core.io.readGzipLines
import com.tn.rxindexpharmapos.core.network.ApiResult
import com.tn.rxindexpharmapos.core.network.AppError
import com.tn.rxindexpharmapos.core.network.appJson
import com.tn.rxindexpharmapos.data.dto.DrugDbChangesDto
import com.tn.rxindexpharmapos.data.dto.DrugRowDto
import com.tn.rxindexpharmapos.data.local.DrugMasterEntity
import com.tn.rxindexpharmapos.data.local.DrugStripEntity
import com.tn.rxindexpharmapos.data.local.MetaEntity
import com.tn.rxindexpharmapos.data.local.RxPosDatabase
import com.tn.rxindexpharmapos.data.remote.DrugDbApi
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Drug-master offline sync:
 *
 *  - **Snapshot  [initialSync]** — first launch: read `version`, stream the
 *    gzip-jsonl snapshot to a temp file (counting bytes for the progress bar),
 *    then import it in line batches into the drug master table, and record meta.
 *  - **Delta     [applyDeltas]** — keyset-paged on `row_version` from the
 *    local `drugdb_version`; rows are upserted.
 *
 * State is exposed via [progress] for the first-launch import screen.
 */
class DrugDbSync(
    private val api: DrugDbApi,
    private val db: RxPosDatabase,
) {

    data class Progress(
        val phase: Phase = Phase.IDLE,
        val downloadedBytes: Long = 0L,
        val totalBytes: Long? = null,
        val importedRows: Long = 0L,
        val totalRows: Long = 0L,
    )

    enum class Phase { IDLE, DOWNLOADING, IMPORTING, DONE, FAILED }

    private val _progress = MutableStateFlow(Progress())
    val progress: StateFlow<Progress> = _progress

    private val deltaMutex = Mutex()
    private var checkedThisLaunch = false

    suspend fun isInitialSyncDone(): Boolean =
        db.metaDao().get("drugdb_version") != null

    // ------------------------------------------------------------------
    // 1) Snapshot — first launch
    // ------------------------------------------------------------------

    suspend fun initialSync(): ApiResult<Unit> {
        // Completion is keyed on "drugdb_version", which is written only after every batch is
        // imported, so an import that dies midway leaves no version and the next launch starts the
        // snapshot over.
        if (isInitialSyncDone()) {
            // Already done: mirror the meta into progress so a re-entry shows 100%.
            val count = db.metaDao().get("drugdb_count")?.toLongOrNull() ?: 0L
            _progress.value = Progress(Phase.DONE, importedRows = count, totalRows = count)
            return ApiResult.Success(Unit)
        }

        val versionInfo = when (val v = api.version()) {
            is ApiResult.Success -> v.data
            is ApiResult.Failure -> return fail(v)
        }
        _progress.value = Progress(
            phase = Phase.DOWNLOADING,
            totalBytes = versionInfo.sizeBytes.takeIf { it > 0 },
            totalRows = versionInfo.count,
        )

        val tmp = "${appDataDir()}/drugdb.tmp"
        val download = when (val d = api.downloadSnapshot(tmp) { downloaded, total ->
            _progress.update { it.copy(downloadedBytes = downloaded, totalBytes = total ?: it.totalBytes) }
        }) {
            is ApiResult.Success -> d.data
            is ApiResult.Failure -> return fail(d)
        }

        _progress.update { it.copy(phase = Phase.IMPORTING) }
        try {
            val dao = db.drugMasterDao()
            // The table is emptied first so rows left by an earlier interrupted import never mix
            // with this snapshot.
            dao.clearAll()
            var imported = 0L
            // Batches of 2000 lines; a 4500-line file arrives as 2000, 2000 and 500, and imported
            // counts lines, not distinct ids.
            readGzipLines(tmp, chunkSize = 2000) { lines ->
                dao.upsertAll(lines.map { line ->
                    appJson.decodeFromString<DrugRowDto>(line).toEntity()
                })
                imported += lines.size
                _progress.update { it.copy(importedRows = imported) }
            }
            val meta = db.metaDao()
            // The version is written only after all rows are in, so its presence marks a finished
            // import.
            meta.put(MetaEntity("drugdb_version", download.version.toString()))
            meta.put(MetaEntity("drugdb_count", imported.toString()))
            meta.put(MetaEntity("drugdb_size", download.bytes.toString()))
            deleteFile(tmp)
            _progress.update { it.copy(phase = Phase.DONE, importedRows = imported) }
            return ApiResult.Success(Unit)
        } catch (e: Throwable) {
            // The temp file is removed on failure too, and the phase becomes FAILED.
            // A cancellation is passed on once the file is gone.
            deleteFile(tmp)
            if (e is CancellationException) throw e
            return fail(ApiResult.Failure(AppError.Unknown(e.message ?: "Snapshot import failed.")))
        }
    }

    // ------------------------------------------------------------------
    // 2) Delta catch-up
    // ------------------------------------------------------------------

    suspend fun applyDeltas(): ApiResult<Unit> = deltaMutex.withLock { pullDeltas() }

    private suspend fun pullDeltas(): ApiResult<Unit> {
        val meta = db.metaDao()
        var since = meta.get("drugdb_version")?.toLongOrNull()
            ?: return ApiResult.Success(Unit)   // nothing pulled until the first snapshot exists
        var page: DrugDbChangesDto
        do {
            page = when (val r = api.changes(since)) {
                is ApiResult.Success -> r.data
                is ApiResult.Failure -> return r
            }
            if (page.rows.isNotEmpty()) {
                db.drugMasterDao().upsertAll(page.rows.map { it.toEntity() })
            }
            if (page.hasMore) since = page.rows.last().rowVersion
        } while (page.hasMore)

        // A page version of zero or less leaves the stored version unchanged.
        if (page.version > 0L) meta.put(MetaEntity("drugdb_version", page.version.toString()))
        // The count is taken from the table because upserted rows can replace existing ones, so
        // the number of rows received is not the new total.
        val total = db.drugMasterDao().count()
        meta.put(MetaEntity("drugdb_count", total.toString()))
        return ApiResult.Success(Unit)
    }

    /** Skips the delta check once one has succeeded in this process. */
    suspend fun applyDeltasOnLaunch(): ApiResult<Unit> {
        if (checkedThisLaunch) return ApiResult.Success(Unit)
        // Only a success sets the flag, so a failed check is retried on the next call.
        return applyDeltas().also { if (it is ApiResult.Success) checkedThisLaunch = true }
    }

    // ------------------------------------------------------------------
    // 3) Strip order — replace-all when the catalog version changes
    // ------------------------------------------------------------------

    /**
     * Only fetches when [serverVersion] differs from the version we stored,
     * so an unchanged catalog causes no request.
     * Returns true when the table was rewritten.
     */
    suspend fun syncStrips(serverVersion: Long?): Boolean {
        if (serverVersion == null) return false          // server didn't advise → keep cached
        val meta = db.metaDao()
        val stored = meta.get("strips_version")?.toLongOrNull()
        if (stored == serverVersion) return false        // unchanged → no download

        val dto = when (val r = api.strips()) {
            is ApiResult.Success -> r.data
            is ApiResult.Failure -> return false        // non-fatal: keep current order
        }
        val dao = db.drugStripDao()
        // Defensive drop of nonsense values (strip_pc must be a positive, practical count).
        val clean = dto.rows
            .filter { it.stripPc in 1..1000 }
            .map { DrugStripEntity(it.id, it.stripPc) }
        // If every row was filtered out, the table is left empty.
        dao.replaceAll(clean)
        // The version is stored only after the rewrite, so a failure before this point refetches
        // next time.
        meta.put(MetaEntity("strips_version", dto.version.toString()))
        return true
    }

    private fun fail(f: ApiResult.Failure): ApiResult.Failure {
        _progress.update { it.copy(phase = Phase.FAILED) }
        return f
    }
}

/** Maps a fetched drug row to its local entity; missing text fields become empty strings. */
private fun DrugRowDto.toEntity() = DrugMasterEntity(
    id = id,
    brand = brand,
    strength = strength ?: "",
    generic = generic ?: "",
    maker = maker ?: "",
    form = form ?: "",
    packSize = packSize ?: "",
    mrpPaisa = mrpPaisa,
    pcsPerStrip = pcsPerStrip,
    stripsPerBox = stripsPerBox,
    popularity = popularity ?: 0,
    isActive = isActive,
    rowVersion = rowVersion,
)
