package com.tn.rxindexpharmapos.domain

enum class Lang(val id: String) {
    BN("bn"), EN("en");

    companion object {
        /**
         * Unknown or null ids fall back to BN, so parsing never fails.
         */
        fun of(id: String?): Lang = entries.firstOrNull { it.id == id } ?: BN
    }
}

/** Active language for the non-composable domain layer. */
fun tr(bn: String, en: String): String = if (AppLang.current == Lang.EN) en else bn

/** English plural suffix — "" for 1, [suffix] otherwise. */
fun plural(n: Number?, suffix: String = "s"): String = if (n?.toInt() == 1) "" else suffix

/** Display-time English label for a Bangla ledger note. Fixed notes map to
 *  fixed labels; other notes have their digits converted to ASCII and known
 *  words replaced ("ফেরত 3 পাতা" -> "Return 3 strip"). */
fun ledgerNoteLabel(note: String): String {
    // Bangla mode shows the stored note as is; only English display is translated.
    if (AppLang.current != Lang.EN) return note
    when (note) {
        "নগদ জমা" -> return "Cash paid"
        "Nagad জমা" -> return "Nagad paid"
        "bKash জমা" -> return "bKash paid"
        "আগের খাতার বাকি" -> return "Due from the earlier khata"
    }
    return asciiDigits(note)
        .replace("ফেরত ", "Return ")
        .replace(" পাতা", " strip")
        .replace(" পিস", " pc")
        .replace(" বক্স", " box")
}

/**
 * Returns Nothing, so calls can stand where a value is expected; the message uses the language
 * active when thrown.
 */
fun userError(bn: String, en: String): Nothing = throw UserError(tr(bn, en))
