/*
 * Holds a customer with an integer due amount and their ledger entries; isNew defaults false.
 */
package com.tn.rxindexpharmapos.domain.model

data class Customer(
    val id: String,
    val name: String,
    val phone: String,
    val due: Int,              //outstanding dues
    val ledger: List<LedgerEntry>,
    val isNew: Boolean = false
)
