/*
 * Lists the three kinds a LedgerEntry's type can take.
 */
package com.tn.rxindexpharmapos.domain.model

enum class LedgerType { SALE, PAY, RETURN }
