package com.tn.rxindexpharmapos.domain.model

/** Shop details. */
data class Shop(
    val name: String,
    val owner: String,
    val address: String,
    val phone: String,
    val license: String
)
