package com.tn.rxindexpharmapos.ui.pos.screens

private class SellScreenIndexedContentType(
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(it: Int): Any? {
        // Every position gets the null content type. The lookup only checks the index.
        items[it]
        return null
    }
}
