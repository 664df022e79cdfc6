package com.tn.rxindexpharmapos.domain.model

/**
 * Records one ledger line: a date string, a LedgerType, an integer amount and a note.
 */
data class LedgerEntry(
    val date: String,
    val type: LedgerType,
    val amt: Int,
    val note: String
)
