package com.tn.rxindexpharmapos.ui.pos.screens

/** Key of the item at an index. */
class ItemKeyAt(private val key: (Any?) -> Any, private val items: List<*>) : (Int) -> Any {
    /**
     * The index must lie within items, or lookup throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
