package com.tn.rxindexpharmapos.ui.icons

/** One drawing primitive of an icon. */
internal sealed interface Prim
