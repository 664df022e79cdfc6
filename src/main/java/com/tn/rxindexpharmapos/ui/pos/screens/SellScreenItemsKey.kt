package com.tn.rxindexpharmapos.ui.pos.screens

private class SellScreenItemsKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : Function1<Int, Any> {
    /**
     * Maps a position to the caller's item key. Keys must stay unique within the list.
     */
    override fun invoke(it: Int): Any {
        return key(items[it])
    }
}
