package com.tn.rxindexpharmapos.data.repository

import com.tn.rxindexpharmapos.domain.model.RefundMethod
import com.tn.rxindexpharmapos.domain.model.RetLine
import com.tn.rxindexpharmapos.domain.model.SaleRecord

/** A return being recorded. */
data class ReturnDraft(
    val sale: SaleRecord?,
    val customerId: String?,
    val method: RefundMethod,
    val reason: String?,
    val lines: List<RetLine>,
)
