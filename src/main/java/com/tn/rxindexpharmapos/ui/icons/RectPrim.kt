package com.tn.rxindexpharmapos.ui.icons

/** A rectangle at ([x], [y]) of [w] × [h] with corner radius [rx], on the 24-unit grid. */
internal class RectPrim(val x: Float, val y: Float, val w: Float, val h: Float, val rx: Float) : Prim
