package com.tn.rxindexpharmapos.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Paper & Ink palette.
 * Apply everywhere; never hardcode hex in screens.
 */
object Rx {
    // Page & surfaces (warm cream)
    val bg = Color(0xFFFAF7F0)         // page background
    val paper = Color(0xFFF2ECDD)      // inset panels
    val paper2 = Color(0xFFE9E1CD)     // sidebar / recessed
    val card = Color(0xFFFFFFFF)       // elevated cards

    // Hairlines
    val line = Color(0xFFE4DFD0)
    val line2 = Color(0xFFCFC7B0)

    // Ink
    val ink = Color(0xFF1F2420)        // primary text (green-black, never flat black)
    val ink2 = Color(0xFF5A5F58)       // secondary
    val ink3 = Color(0xFF8A8F86)       // tertiary / placeholder
    val ink4 = Color(0xFFB9BDB3)       // quiet marks (avatars, zero amounts)

    // Green — primary brand/pharma
    val green = Color(0xFF0B6E4F)      // pharma green (primary)
    val greenDk = Color(0xFF074E38)
    val greenMd = Color(0xFF137B57)
    val greenLt = Color(0xFFE7F1EC)
    val green100 = Color(0xFFC6E0D1)

    // Terra — clinical warmth
    val terra = Color(0xFFC1440E)
    val terraDk = Color(0xFF8E2E07)
    val terraLt = Color(0xFFF6D9CB)

    // Gold — premium, ink on it (gold is light)
    val gold = Color(0xFFD4A017)
    val goldLt = Color(0xFFF7E9BF)
    val goldInk = Color(0xFF9C7308)
    val goldInkDk = Color(0xFF7A5A06)

    // Semantics
    val red = Color(0xFFB3261E)        // danger
    val redLt = Color(0xFFFBEBE9)
    val red2 = Color(0xFFF8DEDA)       // selected row on a red list
    val blue = Color(0xFF2F5DA8)       // credit in the customer's favour
    val info = Color(0xFF3A4E8C)
    val infoLt = Color(0xFFE4ECFF)

    // Overlays
    val scrim = Color(0x8C201A12)
    val scrimSoft = Color(0x59201A12)
    /**
     * Uses pharma green's RGB at 0x26 alpha, about 15% opaque, so the ring keeps the primary hue
     * over any surface.
     */
    val focusRing = Color(0x260B6E4F)

    // Rule-box table design: ledger rules, paper, and column-head wash.
    val ledgerRule = Color(0x24996644)
    val ledgerPaper = Color(0xFFFFFDF6)
    val ledgerHead = Color(0xFFFBF7EA)
}
