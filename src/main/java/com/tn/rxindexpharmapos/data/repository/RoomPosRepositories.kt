package com.tn.rxindexpharmapos.data.repository

import com.tn.rxindexpharmapos.core.network.appJson
import com.tn.rxindexpharmapos.core.util.localParts
import com.tn.rxindexpharmapos.data.local.BatchEntity
import com.tn.rxindexpharmapos.data.local.OutboxEntity
import com.tn.rxindexpharmapos.data.local.ProductEntity
import com.tn.rxindexpharmapos.data.local.RxPosDatabase
import com.tn.rxindexpharmapos.data.local.StockMove
import com.tn.rxindexpharmapos.data.local.StockWriteoffEntity
import com.tn.rxindexpharmapos.domain.isExpired
import kotlinx.serialization.encodeToString
import kotlin.math.roundToLong

// ---- Money helpers ---------------------------------------------------------

internal fun paisa(tk: Double): Long = (tk * 100).roundToLong()
/**
 * Integer division truncates toward zero: 199 gives 1 and -150 gives -1.
 */
internal fun tk(paisa: Long): Int = (paisa / 100).toInt()

// ---- Helpers ---------------------------------------------------------------

internal inline fun <reified T> outboxRow(entity: String, id: String, row: T, now: Long): OutboxEntity =
    OutboxEntity(
        entity = entity,
        entityId = id,
        op = "upsert",
        payload = appJson.encodeToString<T>(row),
        createdAt = now,
    )

/** True when the "stock_moves" meta flag is set to "1" on this store. */
internal suspend fun movesOn(db: RxPosDatabase): Boolean = db.metaDao().get("stock_moves") == "1"

/**
 * Build batch/move writes for a set of quantity changes — pure, testable.
 * Duplicate lot ids are summed (two lines can draw one batch); zero-net
 * changes produce nothing. Move ids come from [newId].
 */
fun lotWrites(
    changes: List<LotChange>,
    reason: String,
    movesOn: Boolean,
    now: Long,
    newId: () -> String,
): LotWrites {
    val summed = LinkedHashMap<String, LotChange>()
    for (c in changes) {
        val prev = summed[c.lot.id]
        // The merged change keeps the first line's lot and ref. Deltas -2 and -3 on one lot become
        // a single -5.
        summed[c.lot.id] = if (prev == null) c else prev.copy(delta = prev.delta + c.delta)
    }
    val live = summed.values.filter { it.delta != 0 }
    return if (movesOn) {
        val moves = live.map {
            StockMove(
                id = newId(),
                batchId = it.lot.id,
                deltaPc = it.delta,
                reason = reason,
                refId = it.ref,
                at = now,
            )
        }
        // With moves on, batch rows are never rewritten here; the quantity change lives only in
        // the move rows.
        LotWrites(
            rows = emptyList(),
            moves = moves,
            outbox = moves.map {
                OutboxEntity(
                    entity = "stock_move",
                    entityId = it.id,
                    op = "upsert",
                    payload = appJson.encodeToString(StockMove.serializer(), it),
                    createdAt = now,
                )
            },
        )
    } else {
        // stampAfter keeps updatedAt strictly increasing even when the clock is behind the stored
        // stamp.
        val rows = live.map { it.lot.copy(qtyPc = it.lot.qtyPc + it.delta, updatedAt = stampAfter(it.lot.updatedAt, now)) }
        LotWrites(
            rows = rows,
            moves = emptyList(),
            outbox = rows.map { outboxRow("batch", it.id, it, now) },
        )
    }
}

/** Human doc numbers: <KIND>-<MMDD>-<letter>NN, counted over today's numbers. */
fun nextNumber(kind: String, now: Long, letter: String?, todays: List<String>): String {
    val p = localParts(now)
    val prefix = "$kind-${p.month.toString().padStart(2, '0')}${p.day.toString().padStart(2, '0')}-${letter ?: ""}"
    val used = todays.mapNotNull { n ->
        if (!n.startsWith(prefix)) return@mapNotNull null
        val tail = n.removePrefix(prefix)
        // The tail must be all digits, so with no letter, "RX-0312-A01" is not counted under
        // "RX-0312-". toIntOrNull drops digit runs too long for Int.
        if (tail.isNotEmpty() && tail.all { it in '0'..'9' }) tail.toIntOrNull() else null
    }.maxOrNull() ?: 0
    // Existing 03 and 07 give 08; the pad is only a minimum, so 99 is followed by 100.
    return prefix + (used + 1).toString().padStart(2, '0')
}

/**
 * Deterministic product id for a shop/drug pair: both ids are normalised to
 * lowercase 32-hex (dashes dropped), XOR-ed nibble by nibble and prefixed
 * with "p". Null when either input is not valid 32-hex.
 */
fun productIdFor(shopId: String, drugId: String): String? {
    val shop = shopId.replace("-", "").lowercase()
    val drug = drugId.replace("-", "").lowercase()
    if (shop.length != 32 || drug.length != 32) return null
    val hex32 = Regex("^[0-9a-f]{32}$")
    if (!hex32.matches(shop) || !hex32.matches(drug)) return null
    val xor = buildString {
        for (i in shop.indices) {
            // Each nibble XOR stays within 0..15, so it always yields exactly one hex digit and
            // the id is always "p" plus 32 digits. Swapping shopId and drugId gives the same id.
            append((shop[i].digitToInt(16) xor drug[i].digitToInt(16)).toString(16))
        }
    }
    return "p$xor"
}

/**
 * Pure: which batches are currently expired-with-stock and must be written
 * off, and the matching batch rows zeroed out. Expiry rule = [isExpired].
 * Batches without a known product are skipped. Ids come from [newId].
 */
fun expiredWriteoffs(
    batches: List<BatchEntity>,
    products: Map<String, ProductEntity>,
    now: Long,
    newId: () -> String,
): Pair<List<StockWriteoffEntity>, List<BatchEntity>> {
    // Deleted or empty batches are skipped, so a batch already zeroed is not written off twice.
    val victims = batches.filter { it.deleted == 0 && it.qtyPc > 0 && isExpired(it.exp) }
    val hits = victims.mapNotNull { b -> products[b.productId]?.let { b to it } }
    val journal = hits.map { (b, p) ->
        StockWriteoffEntity(
            id = newId(),
            productId = p.id,
            batchId = b.id,
            name = "${p.brand} ${p.strength}".trim(),
            batchNo = b.batchNo,
            exp = b.exp,
            pieces = b.qtyPc,
            buyPaisaPc = p.buyPaisa,
            updatedAt = now,
            createdAt = now,
        )
    }
    // Post-null-drop hits drive BOTH sides so a write-off row can never exist
    // without its batch write.
    val updated = hits.map { (b, _) ->
        b.copy(qtyPc = 0, updatedAt = stampAfter(b.updatedAt, now))
    }
    return journal to updated
}

/** `now`, never below prev+1. */
fun stampAfter(prev: Long, now: Long): Long = maxOf(now, prev + 1L)
