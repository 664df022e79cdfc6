package com.tn.rxindexpharmapos.ui.pos

/**
 * Any non-null overlay turns off every keyboard shortcut in PosKeyHandler.
 */
enum class Overlay { CASH, MFS, DUE, SUCCESS, PIN, REFUND, RET_SUCCESS, PAY_WARN }
