/*
 * Lists the POS views; most shortcuts act only in SELL or RETURNS.
 */
package com.tn.rxindexpharmapos.ui.pos

enum class PosView { SELL, RETURNS, KHATA, PURCHASE, STOCK, ALERTS, REPORTS, SETTINGS }
