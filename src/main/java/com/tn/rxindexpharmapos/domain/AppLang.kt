/*
 * Shared language setting held as Compose state, starting at Lang.BN.
 */
package com.tn.rxindexpharmapos.domain

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object AppLang {
    var current by mutableStateOf(Lang.BN)
}
