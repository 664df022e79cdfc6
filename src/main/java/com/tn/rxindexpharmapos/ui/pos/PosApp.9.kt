package com.tn.rxindexpharmapos.ui.pos

import androidx.compose.runtime.Composable
import com.tn.rxindexpharmapos.ui.components.LegendItem

@Composable
private fun StatusFooterLegend(state: PosUiState) {
    // Legend items render in the order legendFor returns them.
    legendFor(state).forEach { (k, label) -> LegendItem(k, label) }
}
