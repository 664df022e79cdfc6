package com.tn.rxindexpharmapos.domain.model

/** Subscription state of a shop. */
data class Subscription(
    val status: SubStatus,
    val plan: String? = null,
    val endsAt: String? = null,
    val accountPhone: String? = null,
    val stripsVersion: Long? = null,
    val trial: Boolean = false,
    val serverTime: Long? = null
)
