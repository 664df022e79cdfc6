package com.tn.rxindexpharmapos.domain.model

// Refund credit amount with its reference.
data class RetCredit(val amt: Double, val ref: String)
