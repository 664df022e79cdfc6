package com.tn.rxindexpharmapos.ui.pos.overlays

import com.tn.rxindexpharmapos.domain.model.Customer

// LazyColumn content type per row; none is set.
class DuePayItemPlaceholder(private val items: List<Customer>) : (Int) -> Any? {
    /**
     * Reading items[index] still throws on a bad index, matching the key lookup.
     */
    override fun invoke(index: Int): Any? { items[index]; return null }
}
