package com.tn.rxindexpharmapos.domain

import com.tn.rxindexpharmapos.core.network.AppError

/**
 * The referral programme — mirrors the server's `referral` object. [code] is
 * the number other shops give when they open their account; [referredBy] and
 * [referredPaid] describe who referred this shop and whether that reward has
 * already been paid out.
 */
data class Referral(
    val on: Boolean = true,
    val months: Int = 1,
    /** Maximum free months a shop can earn in a year; null = uncapped. */
    val yearlyCap: Int? = null,
    val code: String? = null,
    val referredBy: String? = null,
    val referredPaid: Boolean = false,
    val canName: Boolean = false,
    val joined: Int = 0,
    val paid: Int = 0,
    val monthsGiven: Int = 0,
    val monthsWaiting: Int = 0
)

/** "২ মাস" / "2 months" — used in every referral sentence. */
fun monthsWord(n: Int): String = tr("${bn(n)} মাস", "$n month" + plural(n))

/** The whole offer in one line. `months` is the live setting from the server. */
fun referralOffer(r: Referral): String {
    // With months = 2 this reads "2 months free for both".
    val m = monthsWord(r.months)
    return tr("দুজনেই $m ফ্রি", "$m free for both")
}

/** How the referral works, plus the yearly cap when there is one. */
fun referralHow(r: Referral): String =
    tr(
        "অন্য ফার্মেসিকে ফার্মাবন্ধুর কথা বলুন। তারা অ্যাকাউন্ট খোলার সময় আপনার মোবাইল নম্বর দেবে; তাদের প্রথম পেমেন্টে আপনি ও তারা — দুজনেই " +
            monthsWord(r.months) + " ফ্রি পাবেন।",
        "Tell another pharmacy about PharmaBondhu. They type your mobile number when they open their account; on their first payment you and they each get " +
            monthsWord(r.months) + " free."
    ) + (r.yearlyCap?.let { tr(" বছরে সর্বোচ্চ ${bn(it)} মাস।", " At most $it months a year.") } ?: "")


/** Running track: who's joined, who's paid, how much is earned, what's waiting. */
fun referralCounts(r: Referral): String = buildList {
    add(tr("যোগ দিয়েছে ${bn(r.joined)}", "${r.joined} joined"))
    add(tr("পেমেন্ট করেছে ${bn(r.paid)}", "${r.paid} paid"))
    // Zero given or waiting months are left out, while joined and paid always show, even at 0.
    if (r.monthsGiven > 0) {
        val m = monthsWord(r.monthsGiven)
        add(tr("ফ্রি পেয়েছেন $m", "$m free so far"))
    }
    if (r.monthsWaiting > 0) {
        val m = monthsWord(r.monthsWaiting)
        add(tr("পরের পেমেন্টে যোগ হবে $m", "$m added at your next payment"))
    }
}.joinToString(" · ")

/** Who referred this shop and whether the free months were already given; null when nobody did. */
fun referredByLine(r: Referral): String? = r.referredBy?.let { name ->
    if (r.referredPaid) {
        // Uses the current months setting, not a stored amount, so a changed setting changes this
        // past-tense line too.
        tr(
            "আপনাকে রেফার করেছে: $name — ${monthsWord(r.months)} ফ্রি পেয়েছেন।",
            "Referred by $name — you got ${monthsWord(r.months)} free."
        )
    } else {
        tr(
            "আপনাকে রেফার করেছে: $name — প্রথম পেমেন্টে ${monthsWord(r.months)} ফ্রি পাবেন।",
            "Referred by $name — you get ${monthsWord(r.months)} free on your first payment."
        )
    }
}

/** The text a shop shares with other pharmacies; it carries the shop's [Referral.code]. */
fun referralMessage(r: Referral): String =
    "ফার্মাবন্ধু — ফার্মেসির বিক্রি, স্টক আর বাকির হিসাবের সফটওয়্যার। ১ মাস ফ্রি চালিয়ে দেখুন: https://shop.example/app\n" +
            "অ্যাকাউন্ট খোলার সময় \"কে বলেছে\" ঘরে আমার নম্বর দিন: ${r.code.orEmpty()} — প্রথম পেমেন্টে আপনি ${bnDigits(r.months)} মাস ফ্রি পাবেন।"

/**
 * Turns the server's referral refusal codes into a sentence. Matched on
 * `reason`; a 403 without a known reason falls back to the owner-only line.
 */
fun referralRefusal(e: AppError): String? {
    // Only Server and Validation errors carry a reason; any other AppError leaves this null and
    // falls through to the 403 check.
    val why = (e as? AppError.Server)?.reason ?: (e as? AppError.Validation)?.reason
    when (why) {
        "REFERRER_NOT_FOUND" -> return tr("এই নম্বরে ফার্মাবন্ধুর কোনো দোকান নেই — নম্বরটি মিলিয়ে দেখুন।", "No PharmaBondhu shop uses this number — check it.")
        "REFERRER_NEWER" -> return tr("ওই দোকান আপনার পরে যোগ দিয়েছে — যে আগে থেকে ব্যবহার করছে তার নম্বর দিন।", "That shop joined after yours — give the number of a shop that was here before you.")
        "HAS_REFERRER" -> return tr("রেফারের নম্বর আগেই দেওয়া আছে।", "A referrer is already set.")
        "REFERRAL_OFF" -> return tr("রেফার অফার এখন বন্ধ আছে।", "The referral offer is off for now.")
        "ALREADY_PAID" -> return tr("পেমেন্ট করার পর আর দেওয়া যায় না — দরকার হলে সাপোর্টে জানান।", "It can't be set after a payment — tell support if needed.")
        "SELF_REFERRAL" -> return tr("নিজের দোকানের নম্বর দেওয়া যায় না।", "You can't give your own shop's number.")
    }
    // Reached only when the reason is missing or unmatched, so a 403 with a known reason still
    // gets its specific sentence above.
    if (e is AppError.Server && e.code == 403) return tr("এটি শুধু দোকানের মালিক করতে পারেন।", "Only the shop's owner can do this.")
    // Null lets the caller show its own message; an unmatched Validation reason always ends here.
    return null
}
