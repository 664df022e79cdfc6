/*
 * Builds the Bengali and English messages shown when this computer is signed out for exceeding the
 * shop package's limit on computers running at once, and picks the plans to offer instead. Each
 * text function hands a Bengali and an English variant to tr. A null limit switches to wording
 * that mentions no number. pcLimitUpgrades filters a BillingPlan list against the same limit.
 */
package com.tn.rxindexpharmapos.domain

import com.tn.rxindexpharmapos.domain.model.BillingPlan

fun pcLimitTitle() = tr(
    "এই কম্পিউটার সাইন আউট হয়েছে",
    "This computer was signed out",
)

/**
 * A null limit gives null rather than fallback text, so a caller can leave the subtitle out.
 */
fun pcLimitSub(limit: Int?): String? = limit?.let {
    tr("আপনার প্যাকেজে একসাথে ${bn(it)}টি কম্পিউটার চলে", "Your package runs $it computer${plural(it)} at a time")
}

fun pcLimitWhy(limit: Int?): String {
    val body = if (limit != null)
        tr(
            "আপনার দোকানের প্যাকেজে একসাথে ${bn(limit)}টি কম্পিউটার চলে। তার বেশি কম্পিউটার চালু ছিল, তাই এই কম্পিউটারটি সাইন আউট হয়েছে।",
            "Your shop's package runs $limit computer${plural(limit)} at a time. More were in use, so this computer was signed out.",
        )
    else
        tr(
            "আপনার দোকানের প্যাকেজে যতগুলো কম্পিউটার একসাথে চলে, তার বেশি চালু ছিল — তাই এই কম্পিউটারটি সাইন আউট হয়েছে।",
            "More computers were in use than your shop's package runs at a time, so this computer was signed out.",
        )
    // The reassurance starts with a space in both languages, so it joins straight onto either body
    // sentence.
    return body + tr(
        " এই কম্পিউটারের হিসাব সব আছে, কিছু হারায়নি।",
        " This computer's records are all here; nothing is lost.",
    )
}

/**
 * hasList picks between wording that ends with a colon to lead into a list of plans and wording
 * that stands alone.
 */
fun pcLimitPay(hasList: Boolean) = if (hasList)
    tr(
        "একসাথে বেশি কম্পিউটার চালাতে পেমেন্ট করে নিচের কোনো প্যাকেজ নিতে হবে:",
        "To run more computers together, a payment is needed for one of these packages:",
    )
else
    tr(
        "একসাথে বেশি কম্পিউটার চালাতে পেমেন্ট করে বেশি কম্পিউটারের প্যাকেজ নিতে হবে।",
        "To run more computers together, a payment is needed for a package with more computers.",
    )

fun pcLimitHere() = tr(
    "পেমেন্ট ছাড়া শুধু এই কম্পিউটারটি চালাতে চাইলে এখানে আবার সাইন ইন করুন — তখন অন্য একটি কম্পিউটার সাইন আউট হবে।",
    "To run this computer without paying, sign in here again — another computer is then signed out.",
)

/**
 * A null maxPcs is labelled as any number of computers, matching pcLimitUpgrades, where null
 * always counts as more.
 */
fun pcsLabel(maxPcs: Int?): String = maxPcs?.let {
    tr("${bn(it)}টি কম্পিউটার", "$it computer${plural(it)}")
} ?: tr("যত খুশি কম্পিউটার", "Any number of computers")

/**
 * The head ends with a space so the advice sentences can follow it directly in one paragraph.
 */
fun pcLimitNote(limit: Int?): String {
    val head = if (limit != null)
        tr("এই কম্পিউটার সাইন আউট হয়ে গেছে — দোকানের প্যাকেজে একসাথে ${bn(limit)}টি কম্পিউটার চলে। ",
            "This computer has been signed out — the shop's package runs $limit computer${plural(limit)} at a time. ")
    else
        tr("এই কম্পিউটার সাইন আউট হয়ে গেছে — দোকানের প্যাকেজে যতগুলো কম্পিউটার চলে, তার বেশি চালু ছিল। ",
            "This computer has been signed out — more computers were in use than the shop's package runs. ")
    return head + tr(
        "এখানে আবার সাইন ইন করলে এটাই চলবে, অন্য একটি সাইন আউট হবে। একসাথে বেশি কম্পিউটার চালাতে পেমেন্ট করে বেশি কম্পিউটারের প্যাকেজ নিন। এই কম্পিউটারের হিসাব সব আছে, কিছু হারায়নি।",
        "Sign in here again and this one runs while another is signed out. To run more together, pay for a package with more computers. This computer's records are all here; nothing is lost.",
    )
}

/**
 * A one-line form of the same message, with no advice about signing in or paying.
 */
fun pcLimitToast(limit: Int?) = if (limit != null)
    tr("এই কম্পিউটার সাইন আউট হয়েছে — প্যাকেজে একসাথে ${bn(limit)}টি কম্পিউটার চলে",
        "This computer was signed out — the package runs $limit computer${plural(limit)} at a time")
else
    tr("এই কম্পিউটার সাইন আউট হয়েছে — প্যাকেজের চেয়ে বেশি কম্পিউটার চালু ছিল",
        "This computer was signed out — more computers were in use than the package runs")

/** Plans to offer when over the PC limit: every live plan that runs strictly
 *  more computers than [limit] (taken as one when unknown), or any number.
 *  Empty when the shop's own plan [own] already runs more than that. */
fun pcLimitUpgrades(plans: List<BillingPlan>, limit: Int?, own: String? = null): List<BillingPlan> {
    // Worked example: with limit null the threshold is 1, so maxPcs 2 counts and maxPcs 1 does
    // not; with limit 3, only maxPcs 4 or more, or null, counts.
    fun more(p: BillingPlan) = p.maxPcs == null || p.maxPcs > (limit ?: 1)
    // Own plan already runs more computers → nothing to upgrade to.
    if (plans.any { it.id == own && more(it) }) return emptyList()
    // Plans that are unavailable or marked coming soon are dropped even if they run more
    // computers.
    return plans.filter {
        it.available && !it.comingSoon && more(it)
    }
}
