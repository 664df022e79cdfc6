package com.tn.rxindexpharmapos.ui.theme

import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.platform.Font

/** Body + UI text: Solaimanlipi in every weight. */
val posFontFamily = FontFamily(
    Font("font/solaimanlipi.ttf", FontWeight.Normal),
    Font("font/solaimanlipi.ttf", FontWeight.Medium),
    Font("font/solaimanlipi.ttf", FontWeight.SemiBold),
    Font("font/solaimanlipi.ttf", FontWeight.Bold),
    Font("font/solaimanlipi.ttf", FontWeight.ExtraBold),
)

/** Display family: Baloo Da 2 in bold weights. */
val PosDisplayFamily = FontFamily(
    Font("font/balooda2_variable.ttf", FontWeight.Bold),
    Font("font/balooda2_variable.ttf", FontWeight.ExtraBold),
)

/**
 * Figures: bundled Inter (amounts, quantities, prices).
 */
val posMoneyFamily = FontFamily(
    Font("font/inter_variable.ttf", FontWeight.Normal),
    Font("font/inter_variable.ttf", FontWeight.Medium),
    Font("font/inter_variable.ttf", FontWeight.SemiBold),
    Font("font/inter_variable.ttf", FontWeight.Bold),
    Font("font/inter_variable.ttf", FontWeight.ExtraBold),
)
