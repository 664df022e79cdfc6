package com.tn.rxindexpharmapos.data.dto

import kotlinx.serialization.Serializable

// ── Shop ───────────────────────────────────────────────────────────────────

@Serializable
data class ShopDto(
    val id: String? = null,
    val name: String? = null,
    val ownerName: String? = null,
    val address: String? = null,
    val phone: String? = null,
    val license: String? = null,
    val trialEndsAt: String? = null,
)
