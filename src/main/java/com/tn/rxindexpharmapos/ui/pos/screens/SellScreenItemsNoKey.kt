package com.tn.rxindexpharmapos.ui.pos.screens

private object SellScreenItemsNoKey : Function1<Any?, Nothing?> {
    /**
     * Returns null for any item, so no custom key is supplied.
     */
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
