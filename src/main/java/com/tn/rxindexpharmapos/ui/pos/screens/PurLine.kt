package com.tn.rxindexpharmapos.ui.pos.screens

import com.tn.rxindexpharmapos.domain.boxPieces
import com.tn.rxindexpharmapos.domain.boxUnit
import com.tn.rxindexpharmapos.domain.defaultUnit
import com.tn.rxindexpharmapos.domain.levelPieces
import com.tn.rxindexpharmapos.domain.levelText
import com.tn.rxindexpharmapos.domain.model.Med
import com.tn.rxindexpharmapos.domain.model.PosUnit

private data class PurLine(
    val id: Int,
    val med: Med?,
    val qty: String,
    val unit: PosUnit,
    val buy: String,
    val sell: String,
    val batch: String,
    val exp: String,
    /** Strip size for this line, as typed. */
    val stripPc: String = "10",
    /** Stock left, as typed. */
    val level: String = "",
    /** The level as first shown; the level is saved only when it differs from this. */
    val levelWas: String = "",
    /** Box size as typed; used to count the pieces in a box. */
    val box: String = "",
) {
    /**
     * A blank, unreadable, zero or negative strip size counts as 10.
     */
    val stripPcOrDefault get() = stripPc.toIntOrNull()?.takeIf { it > 0 } ?: 10

    val boxCountUnit get() = boxUnit(med?.form.orEmpty())

    /** Whether the strip size affects how this line's unit is counted. */
    val stripMatters: Boolean get() =
        unit != PosUnit.PC && !(unit == PosUnit.BOX && boxCountUnit == PosUnit.PC)

    /**
     * When boxPieces gives null, a box is ten strips, e.g. strip 12 gives 120.
     */
    private fun boxPcAt(stripPc: Int) =
        boxPieces(med?.form.orEmpty(), stripPc, box.toIntOrNull() ?: 0) ?: (stripPc * 10)

    /** Pieces in a box, from the strip size and the typed box size. */
    val boxPcOrDefault get() = boxPcAt(stripPcOrDefault)

    /** Reprice the lines that still hold the medicine's own price — a user's own price stays. */
    private fun repricedTo(next: PurLine): PurLine {
        // Without a medicine there is no price to compare, so next stays unchanged.
        val m = med ?: return next
        val was = unit.pieces(stripPcOrDefault, boxPcOrDefault)
        val now = next.unit.pieces(next.stripPcOrDefault, next.boxPcOrDefault)
        // A price is rescaled only while it equals the medicine's unit price times the old piece
        // count, e.g. money2(2 × 10) becomes money2(2 × 12). Any other price is kept.
        return next.copy(
            buy = if (m.buy > 0 && buy == money2(m.buy * was)) money2(m.buy * now) else next.buy,
            sell = if (m.pc > 0 && sell == money2(m.pc * was)) money2(m.pc * now) else next.sell,
        )
    }

    /** Sets the box size and reprices the line. */
    fun withBox(typed: String): PurLine = repricedTo(copy(box = typed))

    /**
     * The level counts strips only for strip-form medicine, and on a piece line only when its
     * strip size is known.
     */
    val levelUnit get() = if (med != null && defaultUnit(med.form) == PosUnit.STRIP &&
        (unit != PosUnit.PC || med.stripKnown)) PosUnit.STRIP else PosUnit.PC

    /** Pieces in one level unit. */
    private val levelPer: Int get() =
        levelUnit.pieces(if (unit != PosUnit.PC) stripPcOrDefault else med?.stripPc ?: stripPcOrDefault)

    /** What the level should become — null when it wasn't touched, so stock moves only when asked. */
    val levelPiecesToSave get() = if (level == levelWas) null else levelPieces(level, levelPer)

    /** True when a changed level can't be read. */
    val levelBad get() = level != levelWas && levelPieces(level, levelPer) == null

    /** Fills an untouched level from the item's low-stock mark. */
    fun refilled(): PurLine =
        if (level != levelWas) this
        else copy(level = med?.lowAt?.takeIf { it > 0 }?.let { levelText(it, levelPer) } ?: "").let { it.copy(levelWas = it.level) }

    /**
     * Refill runs on the copy with the new strip size, so the level text uses it.
     */
    fun withStrip(typed: String): PurLine =
        repricedTo(copy(stripPc = typed)).refilled()
}
