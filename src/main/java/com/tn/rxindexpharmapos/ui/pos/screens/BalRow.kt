/*
 * Immutable row pairing a LedgerType entry with its date, amt, note and bal.
 */
package com.tn.rxindexpharmapos.ui.pos.screens

import com.tn.rxindexpharmapos.domain.model.LedgerType

internal data class BalRow(
    val date   : String,
    val type   : LedgerType,
    val amt    : Int,
    val note   : String,
    val bal    : Int
)
