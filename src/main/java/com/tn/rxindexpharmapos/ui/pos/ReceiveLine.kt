/*
 * Holds one received stock line: a medicine, its quantity, unit, batch and expiry, plus optional
 * prices and stock settings.
 */
package com.tn.rxindexpharmapos.ui.pos

import com.tn.rxindexpharmapos.domain.model.Med
import com.tn.rxindexpharmapos.domain.model.PosUnit

/**
 * Prices and the three count fields are nullable and default to null.
 */
data class ReceiveLine(
    val med: Med, val qty: Double, val unit: PosUnit, val batch: String,
    val exp: String,
    val buy: Double? = null, val sell: Double? = null,
    val stripPc: Int? = null, val lowAt: Int? = null, val boxSize: Int? = null,
)
