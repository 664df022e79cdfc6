package com.tn.rxindexpharmapos.domain

import kotlinx.serialization.Serializable

/**
 * One kept cart line: medicine id, quantity, unit and price.
 */
@Serializable
internal data class KeptLine(val medId: String, val qty: Int, val unit: String, val price: Double)
