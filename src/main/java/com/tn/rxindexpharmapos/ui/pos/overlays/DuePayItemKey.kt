package com.tn.rxindexpharmapos.ui.pos.overlays

import com.tn.rxindexpharmapos.domain.model.Customer

// LazyColumn item key, built from the row's index and customer.
class DuePayItemKey(
    private val key: (Int, Customer) -> Any,
    private val items: List<Customer>
) : (Int) -> Any {
    /**
     * index must lie within items; an out-of-range index throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
