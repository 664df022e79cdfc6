package com.tn.rxindexpharmapos.data.repository

import com.tn.rxindexpharmapos.data.local.BatchEntity
import com.tn.rxindexpharmapos.data.local.OutboxEntity
import com.tn.rxindexpharmapos.data.local.StockMove

/** Lot rows, stock moves and outbox entries to be written. */
class LotWrites(
    val rows: List<BatchEntity>,
    val moves: List<StockMove>,
    val outbox: List<OutboxEntity>,
)
