package com.tn.rxindexpharmapos.ui.pos.screens

/** Content type that is always null. */
object NullContentType : (Any?) -> Any? {
    /**
     * Gives every item the same null content type.
     */
    override fun invoke(it: Any?): Any? = null
}
