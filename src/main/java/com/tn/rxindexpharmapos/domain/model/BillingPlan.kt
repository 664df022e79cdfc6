package com.tn.rxindexpharmapos.domain.model

/**
 * Only id, name, description and cycles are required. Every other field is nullable or defaulted,
 * so a plan can be built from those four alone.
 */
data class BillingPlan(
    val id: String,
    val name: String,
    val description: String,
    val cycles: List<BillingCycle>,
    val usagePerBills: Int? = null,
    val usageTk: Int? = null,
    val website: Boolean = false,
    val websiteLive: Boolean = false,
    // Availability gate plus the localized display name; all defaulted.
    val available: Boolean = true,
    val comingSoon: Boolean = false,
    val nameBn: String? = null,
    // Marketing bullets; featuresEn is the English twin.
    val features: List<String> = emptyList(),
    val featuresEn: List<String> = emptyList(),
    // Fixed-term shape: months = term length, amountTk = the single lump price,
    // maxPcs = the optional per-pack cap. All defaulted.
    val months: Int = 1,
    val amountTk: Int? = null,
    val maxPcs: Int? = null
)
