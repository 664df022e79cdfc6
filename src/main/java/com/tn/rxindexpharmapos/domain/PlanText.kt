/*
 * Builds the display strings for billing plans: titles, prices, feature summaries and "your plan"
 * labels. planLine joins planTitle, planPrice and planWhat, and drops the price or feature part
 * when it is empty or blank. Names and features sent by the server take priority. Built-in text
 * keyed on the plan id is used only when the server sent none.
 */
package com.tn.rxindexpharmapos.domain

import com.tn.rxindexpharmapos.domain.model.BillingPlan

/**
 * Built-in display names for the known plan ids; anything else gets [fallback].
 */
fun planName(id: String, fallback: String = id): String =
    when (id.substringBefore(':')) {
        "basic" -> tr("বেসিক", "Basic")
        "basic_yearly" -> tr("বেসিক বাৎসরিক", "Basic yearly")
        "pro" -> tr("প্রো", "Pro")
        "pro_plus" -> tr("প্রো প্লাস", "Pro Plus")
        "pro_plus_yearly" -> tr("প্রো প্লাস বাৎসরিক", "Pro Plus yearly")
        else -> fallback
    }

/**
 * The plan's own amount comes first, then the first cycle's amount, and null if neither is set;
 * for example, a null amountTk with a first cycle of 500 gives 500.
 */
fun BillingPlan.priceTk(): Int? = amountTk
    ?: cycles.firstOrNull()?.amountTk

/**
 * Only exactly one month gets the bare suffix; any other count, including 0, is written into the
 * suffix, so 3 gives "/3 months".
 */
fun perMonths(months: Int): String = if (months == 1) {
    tr("/মাস", "/month")
} else {
    tr("/${bn(months)} মাস", "/$months months")
}

// Prefer the server's own names; fall back to the built-in names only if the
// server sent none.
fun planTitle(p: BillingPlan): String {
    // A null or blank Bengali name hands the whole title to planName, with the server's English
    // name as the fallback for unknown ids.
    val bn = p.nameBn?.takeIf { it.isNotBlank() } ?: return planName(p.id, p.name)
    val en = p.name.ifBlank { bn }
    return tr(bn, en)
}

fun planWhat(p: BillingPlan): String {
    if (p.features.isNotEmpty()) {
        val bn = p.features.joinToString(" + ")
        // When the server sent no English features, the Bengali list is used.
        val en = p.featuresEn.ifEmpty { p.features }.joinToString(" + ")
        return tr(bn, en)
    }
    return builtInWhat(p)
}

/**
 * Matches the full id, unlike planName, which keys only on the part before the first colon.
 */
private fun builtInWhat(p: BillingPlan): String = when (p.id) {
    "basic" -> tr(
        "দরকারি সব POS ফিচার + দোকানের ওয়েবসাইট",
        "essential POS + the shop's website",
    )
    "pro" -> tr(
        "একই দোকানে একাধিক কম্পিউটার",
        "several PCs in one shop",
    )
    "pro_plus" -> tr(
        "সব প্রো ফিচার + দোকানের ওয়েবসাইট",
        "all Pro features + the shop's website",
    )
    else -> {
        // Unknown ids show the server description with this fixed sentence removed and the ends
        // trimmed.
        val fallback = "দাওয়াই চালু হলে ওয়েবসাইট চালু হবে।"
        p.description.replace(fallback, "").trim()
    }
}

/**
 * An empty result means no price is known, and planLine then leaves the price part out.
 */
fun planPrice(p: BillingPlan): String {
    val price = p.priceTk() ?: return ""
    val usage = p.usagePerBills
    val usagePrice = p.usageTk
    val base = tr("৳${bn(price)}", "৳$price") + perMonths(p.months)
    // The per-bill surcharge is added only when both the bill count and its price are set.
    return if (usage != null && usagePrice != null) {
        base + tr(
            " + প্রতি ${bn(usage)} বিলে ৳${bn(usagePrice)}",
            " + ৳$usagePrice per $usage bills",
        )
    } else {
        base
    }
}

fun planLine(p: BillingPlan): String {
    val price = planPrice(p)
    val what = planWhat(p)
    return planTitle(p) + (if (price.isEmpty()) "" else " — $price") + (if (what.isBlank()) "" else ": $what")
}

fun websiteLater(): String = tr(
    "দাওয়াই চালু হলে ওয়েবসাইট চালু হবে",
    "Website goes live when Dawai launches",
)

fun comingSoon(): String = tr("শীঘ্রই আসছে", "Coming soon")

fun yourPlan(p: BillingPlan): String {
    val title = planTitle(p)
    return tr("আপনার প্ল্যান: $title", "Your plan: $title")
}

/**
 * Gives the same label as the BillingPlan overload, for callers that only have an id.
 */
fun yourPlan(id: String, fallback: String = id): String {
    val title = planName(id, fallback)
    return tr("আপনার প্ল্যান: $title", "Your plan: $title")
}

/**
 * The plan the paywall promotes: Pro if offered, else the first purchasable
 * plan, else the first plan at all.
 */
fun paywallPlan(plans: List<BillingPlan>): BillingPlan? =
    plans.firstOrNull { it.id == "pro" }
        ?: plans.firstOrNull { it.available && !it.comingSoon }
        ?: plans.firstOrNull()
