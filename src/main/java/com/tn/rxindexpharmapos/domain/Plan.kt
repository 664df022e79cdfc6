package com.tn.rxindexpharmapos.domain

import com.tn.rxindexpharmapos.core.util.isoToMillis
import com.tn.rxindexpharmapos.domain.model.SubStatus
import com.tn.rxindexpharmapos.domain.model.Subscription
import kotlin.math.ceil

/** Days of "your plan ends in N days" notices before the plan lapses. */
const val PLAN_WARN_DAYS = 7

/** Days of offline grace after the plan lapses, before it locks. */
const val PLAN_OFFLINE_DAYS = 7

private const val DAY_MS = 24L * 60L * 60L * 1000L

/** Work out where [sub] stands at [now]. Returns null for a null sub. */
fun planView(sub: Subscription?, now: Long): PlanView? {
    if (sub == null) return null
    val ends = isoToMillis(sub.endsAt)

    // The server already marked the subscription as expired, so it ends with no grace.
    if (sub.status == SubStatus.EXPIRED) {
        return PlanView(PlanPhase.ENDED, sub.trial, ends)
    }
    // Checked after EXPIRED, so an expired sub with no parsable end date still counts as ended.
    if (ends == null) return PlanView(PlanPhase.OK, sub.trial, null)

    /** Whole days, rounded up. */
    fun days(ms: Long): Int = ceil(ms / DAY_MS.toDouble()).toInt()

    val remaining = ends - now
    return when {
        // Boundaries: exactly 7 days left is ENDING with daysLeft 7, and exactly 0 left is already
        // OFFLINE_GRACE.
        remaining > PLAN_WARN_DAYS * DAY_MS ->
            PlanView(PlanPhase.OK, sub.trial, ends, daysLeft = days(remaining))
        remaining > 0 ->
            // Inside the pre-lapse window: still active, but warn.
            PlanView(PlanPhase.ENDING, sub.trial, ends, daysLeft = days(remaining))
        // E.g. lapsed 1.5 days ago: 7 − 1.5 = 5.5, rounded up to 6 offline days left. At exactly 7
        // days past, it is OFFLINE_ENDED.
        remaining > -PLAN_OFFLINE_DAYS * DAY_MS ->
            // Plan has lapsed; local grace clock is running down.
            PlanView(PlanPhase.OFFLINE_GRACE, sub.trial, ends, daysLeft = 0,
                offlineDaysLeft = days(PLAN_OFFLINE_DAYS * DAY_MS + remaining))
        else ->
            PlanView(PlanPhase.OFFLINE_ENDED, sub.trial, ends, daysLeft = 0)
    }
}

/** The line shown when selling (or, with [returns], returning) is locked. */
fun lockedLine(plan: PlanView?, returns: Boolean = false): String = when {
    // Checked first, so the offline message wins over the trial and paid ones.
    plan?.phase == PlanPhase.OFFLINE_ENDED -> tr(
        "মেয়াদ শেষ, আর এই কম্পিউটার ইন্টারনেট পাচ্ছে না — ইন্টারনেট চালু করুন",
        "The plan has ended and this computer is offline — connect it to the internet",
    )
    // True for a trial and also for a null plan, which gets the trial text.
    plan?.trial != false -> if (returns) {
        tr(
            "ট্রায়াল শেষ — সাবস্ক্রাইব করলে ফেরতও চালু হবে",
            "Trial ended — subscribe and returns work again too",
        )
    } else {
        tr(
            "ট্রায়াল শেষ — সাবস্ক্রাইব করলে বিক্রি চালু হবে",
            "Trial ended — subscribe to turn selling back on",
        )
    }
    else -> if (returns) {
        tr(
            "সাবস্ক্রিপশনের মেয়াদ শেষ — পেমেন্ট করলে ফেরতও চালু হবে",
            "Subscription ended — pay and returns work again too",
        )
    } else {
        tr(
            "সাবস্ক্রিপশনের মেয়াদ শেষ — পেমেন্ট করলে বিক্রি চালু হবে",
            "Subscription ended — pay to turn selling back on",
        )
    }
}
