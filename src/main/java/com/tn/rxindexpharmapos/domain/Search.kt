package com.tn.rxindexpharmapos.domain

import com.tn.rxindexpharmapos.domain.model.Med
import kotlin.text.Regex

/**
 * Shared search logic: Bengali→ASCII digits so a Bengali-keyboard "৫০০" matches "500",
 * lowercase, split on non-word (Unicode-aware) runs. Every query token must be a prefix
 * of some token of the med (AND, any order).
 */

private val NON_WORD = Regex("[^\\p{L}\\p{N}.]+")

/** Split a query into searchable tokens. */
fun searchWords(text: String): List<String> =
    asciiDigits(text).lowercase().split(NON_WORD).filter { it.isNotEmpty() }

/**
 * Does [med] match a free-text [query]? True iff EVERY query token is a PREFIX of at least one
 * hay token (AND). Return boolean only; callers keep their own ordering.
 */
fun Med.matchesSearch(query: String): Boolean {
    val words = searchWords(query)
    // A blank or punctuation-only query yields no tokens, and all() over an empty list is true, so
    // this guard keeps it from matching every med.
    if (words.isEmpty()) return false
    // The haystack goes through the same tokenizer, so Bengali digits and case line up on both
    // sides.
    val hay = searchWords("$brand $strength $generic $form")
    // Example: "para 50" matches generic "paracetamol" with strength "500mg".
    return words.all { w -> hay.any { it.startsWith(w) } }
}
