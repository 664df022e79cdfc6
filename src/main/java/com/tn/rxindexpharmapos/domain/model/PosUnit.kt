package com.tn.rxindexpharmapos.domain.model

import com.tn.rxindexpharmapos.domain.tr

/**
 * Cart line quantity unit: piece, strip or box, each with a Bangla and an
 * English label.
 */
enum class PosUnit(val id: String) {
    PC("pc"),
    STRIP("strip"),
    BOX("box");

    val bnLabel: String get() = when (this) { PC -> "পিস"; STRIP -> "পাতা"; BOX -> "বক্স" }
    val label: String get() = tr(bnLabel, when (this) { PC -> "Pcs"; STRIP -> "Strip"; BOX -> "Box" })

    /** Display tag: BN word / EN lowercase abbreviation (pc/strip/box). */
    val short: String get() = tr(bnLabel, when (this) { PC -> "pc"; STRIP -> "strip"; BOX -> "box" })

    /**
     * Pieces one of this unit holds: pc=1, strip=stripPc, box=boxPc
     * (default stripPc × 10).
     */
    fun pieces(stripPc: Int, boxPc: Int = stripPc * 10): Int = when (this) {
        PC -> 1
        STRIP -> stripPc
        // boxPc is used as passed: a 0 gives 0 pieces, so callers holding 0 as "unset" must
        // substitute stripPc × 10 themselves, as RetLine.unitPieces does.
        BOX -> boxPc
    }

    companion object {
        /**
         * of() searches only this list, so a unit left out here can never be found by id and would
         * come back as STRIP.
         */
        val order = listOf(PC, STRIP, BOX)

        /** Unit with the given id; unknown ids fall back to STRIP. */
        fun of(id: String): PosUnit = order.firstOrNull { it.id == id } ?: STRIP
    }
}
