package com.tn.rxindexpharmapos.core.util

/**
 * Plain holder; no field is range-checked here.
 */
data class LocalParts(val year: Int, val month: Int, val day: Int, val hour: Int, val minute: Int, val dayOfWeek: Int)
