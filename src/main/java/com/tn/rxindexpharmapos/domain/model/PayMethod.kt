/*
 * Defines the three payment methods: CASH, MFS and DUE.
 */
package com.tn.rxindexpharmapos.domain.model

enum class PayMethod { CASH, MFS, DUE }
