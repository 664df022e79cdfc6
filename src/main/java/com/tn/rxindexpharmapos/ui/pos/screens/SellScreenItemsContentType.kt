package com.tn.rxindexpharmapos.ui.pos.screens

private class SellScreenItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * Items that report equal content types can reuse each other's compositions.
     */
    override fun invoke(it: Int): Any? {
        return contentType(items[it])
    }
}
