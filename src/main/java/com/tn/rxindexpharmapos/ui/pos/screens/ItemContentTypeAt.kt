package com.tn.rxindexpharmapos.ui.pos.screens

/**
 * Looks up the content type of the item at an index.
 */
class ItemContentTypeAt(private val contentType: (Any?) -> Any?, private val items: List<*>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
