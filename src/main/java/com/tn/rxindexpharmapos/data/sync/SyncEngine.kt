package com.tn.rxindexpharmapos.data.sync

import com.tn.rxindexpharmapos.core.network.ApiResult
import com.tn.rxindexpharmapos.core.network.AppError
import com.tn.rxindexpharmapos.core.network.appJson
import com.tn.rxindexpharmapos.core.util.nowMillis
import com.tn.rxindexpharmapos.data.dto.SyncItemDto
import com.tn.rxindexpharmapos.data.local.BatchEntity
import com.tn.rxindexpharmapos.data.local.CustomerEntity
import com.tn.rxindexpharmapos.data.local.LedgerEntryEntity
import com.tn.rxindexpharmapos.data.local.OutboxEntity
import com.tn.rxindexpharmapos.data.local.ProductEntity
import com.tn.rxindexpharmapos.data.local.PurchaseEntity
import com.tn.rxindexpharmapos.data.local.PurchaseItemEntity
import com.tn.rxindexpharmapos.data.local.RxPosDatabase
import com.tn.rxindexpharmapos.data.local.SaleEntity
import com.tn.rxindexpharmapos.data.local.SaleItemEntity
import com.tn.rxindexpharmapos.data.local.SaleReturnEntity
import com.tn.rxindexpharmapos.data.local.SaleReturnItemEntity
import com.tn.rxindexpharmapos.data.local.ShopEntity
import com.tn.rxindexpharmapos.data.local.StockWriteoffEntity
import com.tn.rxindexpharmapos.data.local.SuggestionEntity
import com.tn.rxindexpharmapos.data.local.SupplierEntity
import com.tn.rxindexpharmapos.data.local.SyncStateEntity
import com.tn.rxindexpharmapos.data.local.deviceId
import com.tn.rxindexpharmapos.data.remote.SyncApi
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

/**
 * Drives the local ↔ server sync: drains the outbox to push(), then pulls every
 * entity since its stored cursor. Idempotent and safe to call often; a mutex
 * prevents overlapping runs. Runs a foreground loop when started.
 */
class SyncEngine(
    private val api: SyncApi,
    private val db: RxPosDatabase,
    private val drugDb: DrugDbSync,
) {
    /**
     * Entities are pulled in this order, and pullAll stops at the first failure. Entities after a
     * failing one are not pulled in that cycle. Each name needs a branch in apply, because rows of
     * a name without one are fetched and silently ignored.
     */
    private val pullEntities = listOf(
        "shop", "product", "batch", "customer",
        "supplier", "suggestion", "sale", "sale_item",
        "ledger_entry", "purchase", "purchase_item", "sale_return", "sale_return_item", "stock_writeoff",
    )

    /**
     * Immutable bulk entities pulled with the complete history when the owner
     * explicitly downloads full history.  Mutable/catalogue entities are not
     * re-pulled in that mode.
     */
    private val historyEntities = setOf(
        "sale", "sale_item", "purchase", "purchase_item",
        "sale_return", "sale_return_item", "stock_writeoff",
    )

    private val mutex = Mutex()
    private var job: Job? = null
    // Set whenever data is written locally — the loop wakes immediately to push,
    // instead of waiting out the poll interval. extraBufferCapacity lets tryEmit
    // succeed without a suspending collector.
    internal val kicks = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    /**
     * A kick emitted while no collector waits in kicks.first(), such as during syncNow, has no
     * subscriber and is not kept. A write enqueued then waits for the next kick or the 5-minute
     * poll.
     */
    fun kick() { kicks.tryEmit(Unit) }

    private val _lastError = MutableStateFlow<String?>(null)
    val lastError: StateFlow<String?> = _lastError

    /** Set when this cycle skips a pulled row or drops an outbox row, so its warning outlives the cycle. */
    private var warned = false

    /** After this many failed pushes the blocking row is dropped (see [pushAll]). */
    private val maxAttemptsBeforeDrop = 5

    /** Epoch-ms of the last cycle where both push and pull succeeded, for the Sync screen. */
    private val _lastSyncAt = MutableStateFlow<Long?>(null)
    val lastSyncAt: StateFlow<Long?> = _lastSyncAt

    /** Enqueue a local write for push and wake the sync loop immediately. */
    suspend fun enqueue(entity: String, entityId: String, op: String = "upsert", payloadJson: String) {
        db.outboxDao().enqueue(OutboxEntity(entity = entity, entityId = entityId, op = op, payload = payloadJson, createdAt = nowMillis()))
        kick()
    }

    /** Start the foreground poll loop on [scope]. No-op if already running. */
    fun start(scope: CoroutineScope) {
        // Calling start again while the loop is active keeps the existing job and ignores the new
        // scope.
        if (job?.isActive == true) return
        job = scope.launch {
            while (isActive) {
                try {
                    syncNow()
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so stop() actually ends the loop. Other exceptions
                    // only set lastError, and the loop keeps running.
                    throw e
                } catch (e: Exception) {
                    _lastError.value = e.message ?: "sync failed"
                }
                // Sleep until kicked or the 5-minute fallback poll; after a kick,
                // wait up to 10s for a follow-up kick before the next cycle.
                if (withTimeoutOrNull(5.minutes) { kicks.first() } != null) {
                    withTimeoutOrNull(10.seconds) { kicks.first() }
                }
            }
        }
    }

    fun stop() { job?.cancel(); job = null }

    /**
     * Full sync cycle: push the outbox, then pull every entity since its cursor,
     * then refresh the drug catalogue.
     *
     * Returns true only when push, pull and the drug catalogue refresh all
     * succeeded for this cycle.
     */
    suspend fun syncNow(): Boolean = mutex.withLock {
        warned = false
        val pushSucceeded = pushAll()
        // Pull runs even when push failed, so server changes still arrive while the outbox is
        // blocked.
        val pullSucceeded = pullAll()
        // Set before the drug catalogue refresh, so it does not depend on drugDb succeeding.
        if (pushSucceeded && pullSucceeded) _lastSyncAt.value = nowMillis()

        // Refresh the local drug catalogue.
        val drugDbState = drugDb.applyDeltasOnLaunch()
        val drugDbSucceeded = drugDbState !is ApiResult.Failure
        val cycleSucceeded = pushSucceeded && pullSucceeded && drugDbSucceeded
        // A clean cycle clears a stale failure banner from an earlier cycle.
        // A warning about a row skipped or dropped in this cycle stays.
        // Otherwise the latest push/pull failure is kept as it was recorded.
        if (cycleSucceeded && !warned) _lastError.value = null
        cycleSucceeded
    }

    /**
     * Push the outbox. Returns false as soon as the server rejects a batch or
     * does not acknowledge every row of it.
     */
    private suspend fun pushAll(): Boolean {
        val dao = db.outboxDao()
        val deviceId = db.deviceId()
        while (true) {
            // Rows are taken oldest first, at most 500 per request.
            val batch = dao.oldest(500)
            if (batch.isEmpty()) return true
            val items = batch.map { e ->
                SyncItemDto(e.seq, e.entity, e.entityId, e.op, appJson.parseToJsonElement(e.payload).jsonObject)
            }
            when (val res = api.push(deviceId, items)) {
                is ApiResult.Success -> {
                    // Ack + remove only the rows the server confirmed (applied or
                    // deterministically skipped). Rows missing from the reply are
                    // marked failed and retried next cycle.
                    val acked = res.data.applied + res.data.skipped.map { it.seq }
                    // Deleting the acked rows is what lets the loop advance. oldest(500) only
                    // returns the next rows because these are gone.
                    if (acked.isNotEmpty()) dao.delete(acked)
                    if (acked.size < batch.size) {
                        dao.markFailed(batch.map { it.seq } - acked.toSet(), "not acked by server")
                        return false
                    }
                }
                is ApiResult.Failure -> {
                    // A row the server rejects sits at the front of the oldest-first
                    // batch, so it would block every later push. Once it has reached
                    // the attempt limit — and only when the error names the exact
                    // rejected row — drop it, mark the rest of the batch as blocked
                    // by it, and keep pushing.
                    val offending = (res.error as? AppError.Validation)?.seq
                        ?.let { s -> batch.firstOrNull { it.seq == s } }
                    // attempts + 1 counts the current failure as well. With maxAttemptsBeforeDrop
                    // at 5, a row whose stored attempts is 4 is dropped on this failure.
                    if (offending != null && offending.attempts + 1 >= maxAttemptsBeforeDrop) {
                        dao.delete(listOf(offending.seq))
                        // Execution does not return here, so the loop re-reads the outbox. The
                        // remaining rows are pushed again at once, behind the dropped row, and
                        // pushAll can still return true for this cycle.
                        dao.markFailed(batch.map { it.seq } - offending.seq, "blocked by rejected seq ${offending.seq}")
                        _lastError.value = "Dropped unsyncable ${offending.entity} ${offending.entityId}: ${res.error.message}"
                        warned = true
                    } else {
                        dao.markFailed(batch.map { it.seq }, res.error.message)
                        _lastError.value = res.error.message
                        return false
                    }
                }
            }
        }
    }

    private suspend fun pullAll(): Boolean {
        pullEntities.forEach { if (!pullEntity(it)) return false }
        return true
    }

    /**
     * Manual full-history download: resets the cursor of each immutable history
     * entity and re-pulls it with the complete history.
     */
    suspend fun syncFullHistory(): Boolean = mutex.withLock {
        val syncState = db.syncStateDao()
        pullEntities.filter { it in historyEntities }.forEach { entity ->
            syncState.put(SyncStateEntity(entity, "0"))
            if (!pullEntity(entity, "all")) return@withLock false
        }
        // Set without running push, so lastSyncAt here only means the history pull finished.
        _lastSyncAt.value = nowMillis()
        true
    }

    private suspend fun pullEntity(entity: String, history: String = "recent"): Boolean {
        val syncState = db.syncStateDao()
        // A missing or blank cursor means a pull from the very beginning.
        var since = syncState.cursor(entity).orEmpty().ifBlank { "0" }
        while (true) {
            when (val res = api.pull(entity, since, history)) {
                is ApiResult.Success -> {
                    res.data.rows.forEach { row ->
                        try {
                            apply(entity, row)
                        } catch (e: SerializationException) {
                            // A single malformed row must not abort the whole entity;
                            // skip it and report it.
                            _lastError.value = "Skipped a $entity row: ${e.message}"
                            warned = true
                        } catch (e: IllegalArgumentException) {
                            _lastError.value = "Skipped a $entity row: ${e.message}"
                            warned = true
                        }
                    }
                    since = res.data.nextCursor
                    // The cursor is saved after every page, so an interrupted pull resumes after
                    // the last completed page. Rows skipped above are passed by the cursor and are
                    // not fetched again.
                    syncState.put(SyncStateEntity(entity, since))
                    if (!res.data.hasMore) return true
                }
                is ApiResult.Failure -> {
                    _lastError.value = res.error.message
                    return false
                }
            }
        }
    }

    // Apply a server row: immutable history is inserted once, mutable records are
    // only overwritten when the incoming server version is newer.
    private suspend fun apply(entity: String, row: JsonObject) {
        // An entity name with no branch here does nothing.
        when (entity) {
            "product" -> db.productDao().applyIfNewer(appJson.decodeFromJsonElement<ProductEntity>(row))
            "batch" -> {
                val batch = appJson.decodeFromJsonElement<BatchEntity>(row)
                // Once this device tracks stock moves itself, server batches go
                // through the stock-move path instead of a plain overwrite.
                if (db.metaDao().get("stock_moves") == "1") {
                    db.posTxDao().applyServerBatch(batch)
                } else {
                    db.batchDao().applyIfNewer(batch)
                }
            }
            // Immutable history: insert once, so re-delivery never applies a row twice.
            "sale" -> db.saleDao().insertOnce(appJson.decodeFromJsonElement<SaleEntity>(row))
            "sale_item" -> db.saleItemDao().insertOnce(appJson.decodeFromJsonElement<SaleItemEntity>(row))
            "purchase" -> db.purchaseDao().insertOnce(appJson.decodeFromJsonElement<PurchaseEntity>(row))
            "purchase_item" -> db.purchaseItemDao().insertOnce(appJson.decodeFromJsonElement<PurchaseItemEntity>(row))
            "sale_return" -> db.returnDao().insertOnce(appJson.decodeFromJsonElement<SaleReturnEntity>(row))
            "sale_return_item" -> db.returnDao().insertItemOnce(appJson.decodeFromJsonElement<SaleReturnItemEntity>(row))
            "stock_writeoff" -> db.stockWriteoffDao().insertOnce(appJson.decodeFromJsonElement<StockWriteoffEntity>(row))
            "ledger_entry" -> db.ledgerEntryDao().insertOnce(appJson.decodeFromJsonElement<LedgerEntryEntity>(row))
            "customer" -> db.customerDao().applyIfNewer(appJson.decodeFromJsonElement<CustomerEntity>(row))
            "supplier" -> db.supplierDao().applyIfNewer(appJson.decodeFromJsonElement<SupplierEntity>(row))
            "shop" -> db.shopDao().applyIfNewer(appJson.decodeFromJsonElement<ShopEntity>(row))
            "suggestion" -> db.suggestionDao().applyIfNewer(appJson.decodeFromJsonElement<SuggestionEntity>(row))
        }
    }
}
