package com.tn.rxindexpharmapos.ui.pos.overlays

/**
 * Every side defaults to 0, so only the sides passed get padding.
 */
private data class PaddingSpec(val top: Int = 0, val bottom: Int = 0, val start: Int = 0, val end: Int = 0)
