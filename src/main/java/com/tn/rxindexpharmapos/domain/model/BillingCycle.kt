/*
 * Pairs a billing cycle name with its amount and length in days.
 */
package com.tn.rxindexpharmapos.domain.model

data class BillingCycle(val cycle: String, val amountTk: Int, val days: Int)
