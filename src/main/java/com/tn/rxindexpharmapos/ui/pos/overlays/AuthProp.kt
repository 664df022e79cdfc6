package com.tn.rxindexpharmapos.ui.pos.overlays

/**
 * icon is held as a String, not a resource id.
 */
private data class AuthProp(val icon: String, val title: String, val sub: String)
