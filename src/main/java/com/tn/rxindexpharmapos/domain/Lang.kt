package com.tn.rxindexpharmapos.domain

enum class Lang(val id: String) {
    BN("bn"), EN("en");

    companion object {
        /**
         * Unknown or null ids fall back to BN, so parsing never fails.
         */
        fun of(id: String?): Lang = entries.firstOrNull { it.id == id } ?: BN
    }
}
