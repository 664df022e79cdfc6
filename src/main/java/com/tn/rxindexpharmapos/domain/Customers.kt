package com.tn.rxindexpharmapos.domain

/** Normalizes a Bangladeshi mobile number to its 11-digit local form (01…),
 *  accepting the 880 country-code prefix and ignoring non-digits.
 *  null = not a mobile number. */
fun bdMobile(raw: String): String? {
    var s = asciiDigits(raw).filter { it.isDigit() }
    // Dropping "88" turns 8801712345678 into 01712345678. The third digit must then be 3–9.
    if (s.length == 13 && s.startsWith("880")) s = s.drop(2)
    return if (s.length == 11 && s.startsWith("01") && s[2] in '3'..'9') s else null
}
