package com.tn.rxindexpharmapos.ui.icons

/** A circle at ([cx], [cy]) with radius [r], on the 24-unit grid. */
internal class CirclePrim(val cx: Float, val cy: Float, val r: Float) : Prim
