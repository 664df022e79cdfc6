/*
 * Holds one stock batch: its number, expiry as text, quantity and optional id.
 */
package com.tn.rxindexpharmapos.domain.model

data class Batch(val no: String, val exp: String, val qty: Int, val id: String = "")
