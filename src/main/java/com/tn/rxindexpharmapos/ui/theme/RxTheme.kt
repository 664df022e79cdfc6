/*
 * Builds the app's Material 3 light theme from the Rx palette and the bundled POS body font, then
 * wraps content in it. PharmaPosTheme maps palette colors onto color-scheme roles and copies each
 * default text style with the POS font. Both go to MaterialTheme, so composables inside read them
 * through MaterialTheme.
 */
package com.tn.rxindexpharmapos.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle

/**
 * Wrap the root composable in this; content outside it gets Material's default colors and fonts.
 */
@Composable
fun PharmaPosTheme(content: @Composable () -> Unit) {
    // Roles not set here, such as tertiary or surfaceVariant, keep lightColorScheme's defaults
    // rather than Rx colors.
    val scheme = lightColorScheme(
        primary = Rx.green,
        onPrimary = Rx.card,
        secondary = Rx.terra,
        background = Rx.bg,
        onBackground = Rx.ink,
        surface = Rx.card,
        onSurface = Rx.ink,
        error = Rx.red,
    )

    // Every Material text style uses the POS body font family.
    val base = Typography()
    // Only the font family changes; sizes, weights and line heights stay Material's defaults. No
    // style here uses PosDisplayFamily or posMoneyFamily.
    val posTypography = Typography(
        displayLarge = base.displayLarge.withPosFont(),
        displayMedium = base.displayMedium.withPosFont(),
        displaySmall = base.displaySmall.withPosFont(),
        headlineLarge = base.headlineLarge.withPosFont(),
        headlineMedium = base.headlineMedium.withPosFont(),
        headlineSmall = base.headlineSmall.withPosFont(),
        titleLarge = base.titleLarge.withPosFont(),
        titleMedium = base.titleMedium.withPosFont(),
        titleSmall = base.titleSmall.withPosFont(),
        bodyLarge = base.bodyLarge.withPosFont(),
        bodyMedium = base.bodyMedium.withPosFont(),
        bodySmall = base.bodySmall.withPosFont(),
        labelLarge = base.labelLarge.withPosFont(),
        labelMedium = base.labelMedium.withPosFont(),
        labelSmall = base.labelSmall.withPosFont(),
    )

    MaterialTheme(
        colorScheme = scheme,
        typography = posTypography,
        content = content,
    )
}

/**
 * Copies the style so only fontFamily differs; the base Material style is not changed.
 */
private fun TextStyle.withPosFont(): TextStyle =
    copy(fontFamily = posFontFamily)
