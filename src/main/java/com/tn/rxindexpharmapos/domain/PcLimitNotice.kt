package com.tn.rxindexpharmapos.domain

import com.tn.rxindexpharmapos.domain.model.BillingPlan

/** Set when this computer is signed out because more computers were in use
 *  than the shop's package allows. [limit] is null when the cap is not known;
 *  [upgrades] are the plans to offer; [phone] is the support number. */
data class PcLimitNotice(
    val limit: Int?,
    val upgrades: List<BillingPlan> = emptyList(),
    val phone: String = "",
)
