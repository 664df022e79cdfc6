/*
 * Pairs a POS view with the icon and label shown for it.
 */
package com.tn.rxindexpharmapos.ui.pos

internal data class NavItem(val view: PosView, val icon: String, val label: String)
