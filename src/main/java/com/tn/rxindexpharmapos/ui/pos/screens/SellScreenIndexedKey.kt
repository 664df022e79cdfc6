package com.tn.rxindexpharmapos.ui.pos.screens

private class SellScreenIndexedKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : Function1<Int, Any> {
    /**
     * The key is built from both the position and the item stored there.
     */
    override fun invoke(it: Int): Any {
        return key(it, items[it])
    }
}
