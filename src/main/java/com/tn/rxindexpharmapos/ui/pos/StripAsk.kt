/*
 * Pairs a Med with one of three sealed Then follow-up variants.
 */
package com.tn.rxindexpharmapos.ui.pos

import com.tn.rxindexpharmapos.domain.model.Med
import com.tn.rxindexpharmapos.domain.model.PosUnit

data class StripAsk(
    val med: Med,
    val then: Then,
) {
    /**
     * Sealed, so a when over Then needs no else branch.
     */
    sealed interface Then {
        data object Add : Then

        data class LineUnit(val key: String, val unit: PosUnit) : Then

        data class RetLineUnit(val key: String, val unit: PosUnit) : Then
    }
}
