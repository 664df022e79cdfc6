/*
 * Names the two account entry modes: sign-up and sign-in.
 */
package com.tn.rxindexpharmapos.ui.pos

enum class AuthMode { SIGNUP, SIGNIN }
