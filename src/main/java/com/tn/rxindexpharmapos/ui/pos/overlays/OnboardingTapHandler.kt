package com.tn.rxindexpharmapos.ui.pos.overlays

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler

/** Consumes taps so they don't reach what lies beneath the onboarding overlay. */
private val onboardingTapHandler = PointerInputEventHandler { detectTapGestures(onTap = {}) }
