package com.tn.rxindexpharmapos.ui.pos.overlays

import androidx.compose.ui.Alignment

/**
 * align and pad together decide where title and body sit.
 */
private data class Coach(
    val title: String,
    val body: String,
    val align: Alignment,
    val pad: PaddingSpec,
)
