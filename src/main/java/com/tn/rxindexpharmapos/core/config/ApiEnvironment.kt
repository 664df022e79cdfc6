package com.tn.rxindexpharmapos.core.config

/** A labeled API target. */
data class ApiEnvironment(val label: String, val url: String)
