package com.tn.rxindexpharmapos.domain.model

// How a return is refunded to the customer.
enum class RefundMethod {
    /**
     * Declaration order fixes each entry's ordinal, so reordering changes ordinal-based values.
     */
    CASH,
    CREDIT,
    DUE,
}
