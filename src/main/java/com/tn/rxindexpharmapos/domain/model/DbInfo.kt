/*
 * Carries count, version and size, all three kept as strings.
 */
package com.tn.rxindexpharmapos.domain.model

data class DbInfo(
    val count: String,
    val version: String,
    val size: String
)
