/*
 * Lists the POS overlays; while any is set, PosKeyHandler ignores all keys.
 */
package com.tn.rxindexpharmapos.ui.pos

enum class Overlay { CASH_PAY, MFS_PAY, DUE_PAY, SUCCESS_PANEL, PIN_DIALOG, REFUND_PANE, RETURN_SUCCESS, PAY_WARN_DIALOG }
