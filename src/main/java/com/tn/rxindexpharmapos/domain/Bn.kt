/*
 * Formats numbers, money, dates and times for display. bn and bnDigits replace ASCII digits with
 * Bangla ones, and asciiDigits turns them back. grouped and fmtTk build grouped taka amounts. The
 * date helpers choose month and weekday names from fixed twelve- and seven-entry lists through tr.
 */
package com.tn.rxindexpharmapos.domain

import com.tn.rxindexpharmapos.core.util.localParts
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Index i holds the Bangla digit for ASCII digit i, so '7' - '0' selects entry 7; asciiDigits uses
 * indexOf to go the other way.
 */
private const val BN_DIGITS = "০১২৩৪৫৬৭৮৯"

/** ASCII digits as Bangla digits, whatever the language. */
fun bnDigits(v: Any): String =
    v.toString().map { if (it in '0'..'9') BN_DIGITS[it - '0'] else it }.joinToString("")

/** Digits in the active language: Bangla digits while the language is Bangla. */
fun bn(v: Any): String = if (AppLang.current == Lang.EN) v.toString() else bnDigits(v)

/**
 * The cast to Any makes the call resolve to the top-level bn(v: Any) rather than back to this
 * extension.
 */
fun Number.bn(): String = bn(this as Any)

/** Bangla digits back to ASCII; everything else is kept. */
fun asciiDigits(s: String): String =
    s.map { c -> BN_DIGITS.indexOf(c).takeIf { it >= 0 }?.let { '0' + it } ?: c }.joinToString("")

/**
 * JvmName keeps this extension from clashing on the JVM with the top-level asciiDigits(String),
 * which would otherwise compile to the same signature; groupedOf is there for the same reason.
 */
@JvmName("asciiDigitsOf")
fun String.asciiDigits(): String = asciiDigits(this)

/** Thousands separators: 1234567 → "1,234,567". */
fun grouped(n: Long): String {
    // Groups the digits of the absolute value from the right: 1234567 reversed is "7654321",
    // chunked into "765", "432" and "1", joined with commas and reversed back, giving "1,234,567";
    // the sign is added afterwards.
    val s = abs(n).toString().reversed().chunked(3).joinToString(",").reversed()
    return if (n < 0) "-$s" else s
}

@JvmName("groupedOf")
fun Long.grouped(): String = grouped(this)

/** Two decimals, in the active language's digits. */
fun to2(v: Number): String = bn(String.format(java.util.Locale.ROOT, "%.2f", v.toDouble()))

/** A taka amount: "৳1,234", with two decimals when there are paisa (or always with [force2]). */
fun fmtTk(v: Number, force2: Boolean = false): String {
    val d = v.toDouble()
    // Rounds the absolute value to whole paisa before splitting it. 1234.5 gives 123450 paisa,
    // which becomes "1,234" and "50", so the result is "৳1,234.50". 12.004 gives 1200 paisa, shown
    // as "৳12".
    val paisa = Math.round(abs(d) * 100)
    val whole = grouped(paisa / 100)
    val text = if (force2 || paisa % 100 != 0L) whole + "." + (paisa % 100).toString().padStart(2, '0') else whole
    // The minus sign is kept only when something other than zero is left after rounding, so -0.001
    // shows as "৳0".
    return (if (d < 0 && paisa != 0L) "-৳" else "৳") + bn(text)
}

fun Double.fmtTk(force2: Boolean = false): String = fmtTk(this as Number, force2)

/** [a] as a whole percentage of [b]. */
fun pctBn(a: Int, b: Int): String = bn(if (b == 0) 0 else (a * 100.0 / b).roundToInt())

/** Margin on the sell price in whole percent; null while either price is missing or sell isn't positive. */
fun marginPct(buy: Double?, sell: Double?): Int? =
    if (buy == null || sell == null || sell <= 0) null else ((sell - buy) * 100 / sell).roundToInt()

/**
 * Indexed by month - 1, so localParts numbers months from 1.
 */
private val MONTHS_BN = listOf("জানুয়ারি", "ফেব্রুয়ারি", "মার্চ", "এপ্রিল", "মে", "জুন", "জুলাই", "আগস্ট", "সেপ্টেম্বর", "অক্টোবর", "নভেম্বর", "ডিসেম্বর")
private val MONTHS_EN = listOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")
/**
 * The weekday lists start on Monday, so dayOfWeek 1 selects Monday.
 */
private val DAYS_BN = listOf("সোমবার", "মঙ্গলবার", "বুধবার", "বৃহস্পতিবার", "শুক্রবার", "শনিবার", "রবিবার")
private val DAYS_EN = listOf("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday")

/** "16 Dec" / "১৬ ডিসেম্বর". */
fun bnDate(ms: Long): String = localParts(ms).let { bn(it.day) + " " + tr(MONTHS_BN[it.month - 1], MONTHS_EN[it.month - 1]) }

/** "16 Dec 2026" / "১৬ ডিসেম্বর ২০২৬". */
fun bnDateY(ms: Long): String = bnDate(ms) + " " + bn(localParts(ms).year)

/** "3:05 PM", in the active language's digits. */
fun bnTime(ms: Long): String = localParts(ms).let {
    // (hour + 11) % 12 + 1 maps hour 0 to 12, 12 to 12 and 13 to 1.
    val h = (it.hour + 11) % 12 + 1
    bn("$h:" + it.minute.toString().padStart(2, '0')) + if (it.hour < 12) " AM" else " PM"
}

/** Short weekday: "Mon" / "সোম". */
fun bnWeekday(ms: Long): String = bnWeekdayFull(ms).let { tr(it.removeSuffix("বার"), it.take(3)) }

fun bnWeekdayFull(ms: Long): String = localParts(ms).dayOfWeek.let { tr(DAYS_BN[it - 1], DAYS_EN[it - 1]) }

/**
 * These extensions pass their receiver to the top-level functions of the same name.
 */
fun String.tr(en: String): String = tr(this, en)

fun Int.plural(): String = plural(this)

fun String.bdMobile(): String? = bdMobile(this)
