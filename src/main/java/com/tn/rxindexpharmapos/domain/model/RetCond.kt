package com.tn.rxindexpharmapos.domain.model

// Condition of a returned line: RESELL goes back to stock, DAMAGED does not.
enum class RetCond { RESELL, DAMAGED }
