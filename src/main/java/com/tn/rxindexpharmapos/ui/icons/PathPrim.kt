/*
 * Holds one icon path's data string as a drawing primitive.
 */
package com.tn.rxindexpharmapos.ui.icons

internal class PathPrim(val d: String) : Prim
