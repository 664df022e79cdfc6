package com.tn.rxindexpharmapos.ui.pos.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.focus.FocusRequester

/**
 * Callback handed to a cart line row. It moves focus to the search field.
 */
private class SellScreenRequestSearchFocus(
    private val thisItems: LazyItemScope,
    private val searchFocus: FocusRequester
) : Function0<Unit> {
    override fun invoke() {
        // Focus may not be attachable yet; failures are ignored.
        thisItems.runCatching { searchFocus.requestFocus() }
    }
}
