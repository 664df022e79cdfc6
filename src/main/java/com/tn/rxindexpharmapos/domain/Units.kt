package com.tn.rxindexpharmapos.domain

import com.tn.rxindexpharmapos.core.util.localParts
import com.tn.rxindexpharmapos.core.util.nowMillis
import com.tn.rxindexpharmapos.domain.model.Batch
import com.tn.rxindexpharmapos.domain.model.Med
import com.tn.rxindexpharmapos.domain.model.PosUnit
import com.tn.rxindexpharmapos.domain.model.next
import kotlin.math.ceil

const val DEFAULT_STRIP_PC = 10

/** Forms that sell by the strip. */
private val SOLD_BY_STRIP = Regex("""tablet|tabelt|capsule|cap\b""", RegexOption.IGNORE_CASE)

/** Tablets and capsules sell by the strip, everything else by the piece. */
fun defaultUnit(form: String): PosUnit =
    if (SOLD_BY_STRIP.containsMatchIn(form)) PosUnit.STRIP else PosUnit.PC

/** Whether the strip size can be trusted: always for non-strip forms,
 *  otherwise once someone said so or the approved size matches. */
fun stripKnown(form: String, stripPc: Int, said: Boolean, approved: Int?): Boolean =
    defaultUnit(form) != PosUnit.STRIP || said || approved == stripPc

/** pieces per strip × strips per box; null when the strip size is
 *  unknown or the product isn't positive. */
fun packPieces(pcsPerStrip: Int?, stripsPerBox: Int?): Int? =
    pcsPerStrip?.let { ppp ->
        (ppp * (stripsPerBox ?: 1)).takeIf { it > 0 }
    }

/** Convert a price between units by piece count, rounded to the paisa. */
fun repriceForUnit(
    price: Double, from: PosUnit, to: PosUnit,
    stripPc: Int = DEFAULT_STRIP_PC, boxPc: Int = stripPc * 10,
): Double = Math.rint(price / from.pieces(stripPc, boxPc) * to.pieces(stripPc, boxPc) * 100) / 100

/** A line's unit price as per-piece paisa. */
fun perPiecePaisa(
    price: Double, unit: PosUnit,
    stripPc: Int = DEFAULT_STRIP_PC, boxPc: Int = stripPc * 10,
): Long = Math.rint(price * 100 / unit.pieces(stripPc, boxPc)).toLong()

/** True when the per-piece price is above the MRP by more than half a
 *  paisa. Unknown/zero MRP never fires — nothing to compare against. */
fun aboveMrp(
    linePrice: Double, unit: PosUnit, mrp: Double?,
    stripPc: Int = DEFAULT_STRIP_PC, boxPc: Int = stripPc * 10,
): Boolean = mrp != null && mrp > 0 &&
    linePrice / unit.pieces(stripPc, boxPc) > mrp + 0.005

/** Pieces in one BOX, or null when the box size is unknown. Stored
 *  sizes are in strips for strip products, pieces for per-piece ones. */
fun boxPieces(form: String, stripPc: Int, boxSize: Int): Int? =
    if (boxSize <= 0) null
    else if (defaultUnit(form) == PosUnit.STRIP) boxSize * stripPc.coerceAtLeast(1)
    else boxSize

val Med.boxPc: Int? get() = boxPieces(form, stripPc, boxSize)

/** A medicine's count in a given unit — an unknown box size counts as
 *  ten strips. */
fun Med.piecesIn(unit: PosUnit): Int =
    unit.pieces(stripPc, boxPc ?: (stripPc * 10))

/** The unit after [u], skipping BOX when the box size is unknown. */
fun Med.nextUnit(u: PosUnit): PosUnit = when (val n = u.next()) {
    // Steps past BOX to the unit after it.
    PosUnit.BOX -> if (boxPc == null) n.next() else n
    else -> n
}

/** The unit a box is scaled by: strips for strip products, pieces
 *  otherwise. */
fun boxUnit(form: String): PosUnit =
    if (defaultUnit(form) == PosUnit.STRIP) PosUnit.STRIP else PosUnit.PC

/** Warning line for a per-piece price above the MRP. */
fun aboveMrpLine(name: String, perPiece: Double, mrp: Double): String = tr(
    "$name — দাম ${fmtTk(perPiece)} প্রতি পিস, MRP ${fmtTk(mrp)}",
    "$name — price ${fmtTk(perPiece)} a piece, MRP ${fmtTk(mrp)}",
)

/** What [expMonths] returns for an unreadable date. */
const val FAR_OFF_MONTHS = 1_000_000

/** Months from now until an "YYYY-MM" expiry; unreadable dates sort far
 *  in the future. */
fun expMonths(exp: String): Int {
    // A missing part or a non-numeric year or month gives null here, which sends the date far into
    // the future.
    val (y, m) = exp.split("-").let { it.getOrNull(0)?.trim()?.toIntOrNull() to it.getOrNull(1)?.trim()?.toIntOrNull() }
    if (y == null || m == null) return FAR_OFF_MONTHS
    val now = localParts(nowMillis())
    // An expiry in the current month gives 0, so isExpired treats it as in date until the month
    // after.
    return (y - now.year) * 12 + (m - now.month)
}

/**
 * Turns "YYYY-MM" into "MM/YY". Input without a dash throws, and expiredSaleLine catches that.
 */
fun expLabel(exp: String): String {
    val p = exp.split("-")
    return "${p[1]}/${p[0].takeLast(2)}"
}

fun expTone(exp: String): Tone {
    val n = expMonths(exp)
    // Under a month is red, under three is gold, under six is neutral. Unreadable dates come out
    // green.
    return if (n < 1) Tone.RED else if (n < 3) Tone.GOLD else if (n < 6) Tone.NEUTRAL else Tone.GREEN
}

fun stockText(
    pieces: Int, form: String = "Tablet", stripPc: Int = DEFAULT_STRIP_PC, stripKnown: Boolean = true,
): String = when {
    // Negative stock shows the size of the shortfall.
    pieces < 0 -> tr("স্টক নেই (−${bn(-pieces)} পিস)", "Out of stock (−${bn(-pieces)} pcs)")
    pieces == 0 -> tr("স্টক নেই", "Out of stock")
    defaultUnit(form) == PosUnit.STRIP && stripKnown -> {
        // A non-positive strip size falls back to the default of 10. For example, 25 pieces show
        // as 2 strips + 5 pcs.
        val spp = if (stripPc > 0) stripPc else DEFAULT_STRIP_PC
        val strips = pieces / spp
        val loose = pieces % spp
        when {
            strips == 0 -> tr("${bn(loose)} পিস", "${bn(loose)} pcs")
            loose != 0 -> tr(
                "${bn(strips)} পাতা + ${bn(loose)} পিস",
                "${bn(strips)} strip${plural(strips)} + ${bn(loose)} pcs",
            )
            else -> tr("${bn(strips)} পাতা", "${bn(strips)} strip${plural(strips)}")
        }
    }
    else -> tr("${bn(pieces)} পিস", "${bn(pieces)} pcs")
}

const val LOW_WEEKS = 2

/**
 * A set low mark wins. Otherwise stock counts as low when it is under two weeks of pace.
 */
fun isLow(m: Med): Boolean = if (m.lowAt > 0) m.stock <= m.lowAt else m.stock < m.pace * LOW_WEEKS

fun stockTone(m: Med): Tone = when {
    m.stock <= 0 -> Tone.RED
    isLow(m) -> Tone.GOLD
    else -> Tone.GREEN
}

/** The unit a medicine counts in for lists: strips for strip products
 *  with a known strip size, pieces otherwise. */
fun countUnit(m: Med): PosUnit =
    if (m.stripKnown && defaultUnit(m.form) == PosUnit.STRIP) PosUnit.STRIP else PosUnit.PC

/** Days of stock at the recorded pace; null when there is no pace. */
fun daysLeft(m: Med): Int? = when {
    m.pace <= 0 -> null
    // Checked before dividing, so no stock reads as zero days rather than a negative count.
    m.stock <= 0 -> 0
    else -> (m.stock / (m.pace / 7)).toInt()
}

/** How many count units to order: enough for four times the pace or
 *  the low mark plus twice the pace, at least twice the pace and at
 *  least one unit; null when there is no pace. */
fun orderUnits(m: Med): Int? {
    if (m.pace <= 0) return null
    val targetPc = maxOf(m.pace * 4, m.lowAt + m.pace * 2)
    // Floored at 1 so the division below cannot be by zero.
    val ppu = countUnit(m).pieces(m.stripPc).coerceAtLeast(1)
    // The shortfall is at least twice the pace and is rounded up to whole count units. For
    // example, pace 10, lowAt 0, stock 5 and strips of 10 give a target of 40, a need of 35, and 4
    // strips.
    return maxOf(ceil(maxOf(targetPc - m.stock, m.pace * 2) / ppu).toInt(), 1)
}

private fun displayName(m: Med) = "${m.brand} ${m.strength}".trim()

/** One line about low stock; null when the list is empty. */
fun lowStockNote(meds: List<Med>): String? {
    if (meds.isEmpty()) return null
    val only = meds.singleOrNull()
    return when {
        only != null && only.stock <= 0 -> tr(
            "স্টক শেষ: ${displayName(only)} — অর্ডার করুন",
            "Out of stock: ${displayName(only)} — time to order",
        )
        only != null -> {
            val left = stockText(only.stock, only.form, only.stripPc, only.stripKnown)
            tr(
                "স্টক কমে গেছে: ${displayName(only)} — $left বাকি, অর্ডার করুন",
                "Running low: ${displayName(only)} — $left left, time to order",
            )
        }
        else -> {
            // Names the first three medicines, then "+n" for the rest.
            val names = meds.take(3).joinToString(", ") { displayName(it) } +
                if (meds.size > 3) " +${bn(meds.size - 3)}" else ""
            tr(
                "স্টক কমে গেছে: $names — অ্যালার্টে দেখুন",
                "Running low: $names — see Alerts",
            )
        }
    }
}

/** The shelf level in the given unit: whole units when the count is
 *  even, otherwise rounded to two decimals. */
fun levelText(pieces: Int, per: Int): String =
    if (per > 1 && pieces % per != 0) {
        (Math.rint(pieces * 100.0 / per) / 100).toString()
    } else {
        (pieces / per.coerceAtLeast(1)).toString()
    }

/** The typed shelf level → pieces; 0 for blank text, null on a bad,
 *  negative or too large number. */
fun levelPieces(text: String, per: Int): Int? {
    if (text.isBlank()) return 0
    val n = text.toDoubleOrNull()?.takeIf { it >= 0 } ?: return null
    val p = Math.rint(n * per).toInt()
    // Any positive entry keeps at least one piece. For example, 0.01 strip of 10 rounds to 0 and
    // is raised to 1.
    return (if (n > 0) p.coerceAtLeast(1) else 0).takeIf { it <= 10_000_000 }
}

/** The pace as stock text, at least one piece. */
fun paceText(m: Med): String =
    stockText(ceil(m.pace).toInt().coerceAtLeast(1), m.form, m.stripPc, m.stripKnown)

/** The expiry of the batch that expires soonest. */
fun worstExp(m: Med): String? = m.batches.minByOrNull { expMonths(it.exp) }?.exp

/** Whether an expiry has passed; unreadable dates are not expired. */
fun isExpired(exp: String): Boolean = runCatching { expMonths(exp) < 0 }.getOrDefault(false)

/** FEFO draw: takes a sale's pieces from in-date batches first
 *  (soonest expiry first), then from expired ones. Anything still
 *  uncovered goes on the last in-date batch. Returns the pieces taken
 *  per batch index, the uncovered rest, the in-date stock and the
 *  pieces taken from expired batches. */
fun fefoDraw(
    batches: List<Pair<String, Int>>, pieces: Int,
): FefoDraw {
    // Works on indices, so the keys in takes refer to positions in the caller's list. "YYYY-MM"
    // strings sort in date order as text.
    val (expired, good) = batches.indices.partition { isExpired(batches[it].first) }
        .let { (e, g) ->
            e.sortedBy { batches[it].first } to g.sortedBy { batches[it].first }
        }
    val takes = LinkedHashMap<Int, Int>()
    var left = pieces
    fun draw(i: Int): Int {
        // A negative batch quantity counts as empty, so it never adds pieces back.
        val take = minOf(left, maxOf(batches[i].second, 0))
        if (take > 0) { takes[i] = take; left -= take }
        return take
    }
    good.forEach(::draw)
    var expiredTaken = 0
    expired.forEach { expiredTaken += draw(it) }
    // More sold than all batches hold: the rest goes on the last in-date batch.
    if (left > 0 && good.isNotEmpty()) {
        // When the sale needs more than all batches hold, the excess goes on the latest-expiring
        // in-date batch. With no in-date batch, it stays in the uncovered rest.
        takes[good.last()] = (takes[good.last()] ?: 0) + left
        left = 0
    }
    return FefoDraw(takes, left, good.sumOf { maxOf(batches[it].second, 0) }, expiredTaken)
}

/** The line for a sale that took expired stock:
 *  "name — মেয়াদ শেষ 01/22 · 5 পিস মেয়াদ শেষ ব্যাচ থেকে". */
fun expiredSaleLine(name: String, exp: String, pieces: Int): String = tr(
    "$name — মে\u09af\u09bcাদ শেষ ${runCatching { bn(expLabel(exp)) }.getOrDefault("—")} · ${bn(pieces)} পিস মে\u09af\u09bcাদ শেষ ব্যাচ থেকে",
    "$name — expired ${runCatching { bn(expLabel(exp)) }.getOrDefault("—")} · ${bn(pieces)} pcs from an expired batch",
)

private val YEAR_MONTH = Regex("""^[0-9]{4}-(0[1-9]|1[0-2])$""")

/** Which batch a sale decrements, FEFO: the earliest-expiry in-date
 *  batch that still holds pieces, else the earliest-expiry batch that
 *  holds pieces. "2099-12" is the unknown-batch date and gives null. */
fun saleExp(m: Med): String? {
    // Only well-formed "YYYY-MM" dates are kept, so the text minimum below is also the earliest
    // month.
    val dated = m.batches.filter { it.qty > 0 && it.exp.matches(YEAR_MONTH) }
    return (dated.filterNot { isExpired(it.exp) }.minByOrNull { it.exp }
        ?: dated.minByOrNull { it.exp })?.exp
        ?.takeIf { it != "2099-12" }
}

/** "0124" / "01/24" read as MM/YY (January 2024), in the "YYYY-MM"
 *  form [expMonths] reads. Null when the field doesn't read as a month. */
fun expFromMMYY(v: String?): String? {
    val m = Regex("""^([0-9]{1,2})/([0-9]{2})$|^([0-9]{2})([0-9]{2})$""")
        .find(v?.trim().orEmpty()) ?: return null
    // Only one alternative of the pattern matches, so the month and year come from groups 1–2 or
    // 3–4. For example, "0124" gives month 1 and year "24", which becomes "2024-01".
    val mm = m.groupValues[1].ifEmpty { m.groupValues[3] }.toInt()
    val yy = m.groupValues[2].ifEmpty { m.groupValues[4] }
    if (mm !in 1..12) return null
    // Two-digit years are always placed in the 2000s.
    return "20$yy-${mm.toString().padStart(2, '0')}"
}
