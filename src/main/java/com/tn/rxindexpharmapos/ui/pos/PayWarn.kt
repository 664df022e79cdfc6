package com.tn.rxindexpharmapos.ui.pos

import com.tn.rxindexpharmapos.domain.model.PayMethod

/** Warning for a payment method: expired lines and above-MRP lines. */
data class PayWarn(
    val method: PayMethod,
    val expired: List<String>,
    val aboveMrp: List<String>,
)
