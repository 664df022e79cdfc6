package com.tn.rxindexpharmapos.domain

/**
 * The referral programme — mirrors the server's `referral` object. [code] is
 * the number other shops give when they open their account; [referredBy] and
 * [referredPaid] describe who referred this shop and whether that reward has
 * already been paid out.
 */
data class Referral(
    val on: Boolean = true,
    val months: Int = 1,
    /** Maximum free months a shop can earn in a year; null = uncapped. */
    val yearlyCap: Int? = null,
    val code: String? = null,
    val referredBy: String? = null,
    val referredPaid: Boolean = false,
    val canName: Boolean = false,
    val joined: Int = 0,
    val paid: Int = 0,
    val monthsGiven: Int = 0,
    val monthsWaiting: Int = 0
)
