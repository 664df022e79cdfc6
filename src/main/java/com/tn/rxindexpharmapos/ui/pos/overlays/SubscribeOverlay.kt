package com.tn.rxindexpharmapos.ui.pos.overlays

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tn.rxindexpharmapos.domain.bn
import com.tn.rxindexpharmapos.domain.bnDateY
import com.tn.rxindexpharmapos.domain.bnTime
import com.tn.rxindexpharmapos.domain.pcsLabel
import com.tn.rxindexpharmapos.domain.plural
import com.tn.rxindexpharmapos.domain.PlanPhase
import com.tn.rxindexpharmapos.domain.PlanView
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.domain.model.BillingPlan
import com.tn.rxindexpharmapos.domain.comingSoon
import com.tn.rxindexpharmapos.domain.planLine
import com.tn.rxindexpharmapos.domain.websiteLater
import com.tn.rxindexpharmapos.ui.components.BtnKind
import com.tn.rxindexpharmapos.ui.components.BtnSize
import com.tn.rxindexpharmapos.ui.components.Btn
import com.tn.rxindexpharmapos.ui.components.Tag
import com.tn.rxindexpharmapos.ui.components.TagTone
import com.tn.rxindexpharmapos.ui.components.Txt
import com.tn.rxindexpharmapos.ui.pos.PosUiState
import com.tn.rxindexpharmapos.ui.pos.PosViewModel
import com.tn.rxindexpharmapos.ui.theme.Rx

/**
 * ── Plan / subscription sheet ──────────────
 *
 * Shows the plan's current phase in plain words, the shop's plan list, and how to pay:
 * payment is made only from the phone app, so this sheet is informational.
 */
@Composable
fun SubscribeOverlay(state: PosUiState, vm: PosViewModel) {
    // Load the plan list when the sheet opens.
    LaunchedEffect(Unit) { vm.refreshPlans() }

    // Rebuilt from state.plan on each recomposition, so the header follows a phase change while
    // the sheet is open.
    val c = planCopy(state.plan)

    OverlayShell(
        width = 460.dp,
        onClose = { vm.closeSubscribe() },
        onKey = { ev ->
            when {
                // Only KeyDown acts, so one press closes the sheet once. Returning true consumes
                // Enter or Escape, and every other event is passed on.
                ev.type == KeyEventType.KeyDown && (ev.key == Key.Escape || ev.key == Key.Enter) -> { vm.closeSubscribe(); true }
                else -> false
            }
        },
    ) {
        OvHead(
            icon = c.icon, title = c.title, onClose = { vm.closeSubscribe() },
            sub = c.sub, terra = c.terra, gold = c.gold,
        )

        Column(
            Modifier.verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The null and OK phases carry no body, so the sheet opens straight on the plan list.
            c.body?.let { Txt(it, color = Rx.ink, size = 14.sp, lineHeight = 22.sp) }

            // The shop's plans, with its current one marked.
            if (state.plans.isNotEmpty()) {
                // The subscription's plan value is compared only up to its first ':', so
                // "x:yearly" marks plan "x". A value with no ':' is compared whole. With no
                // subscription, current is null.
                val current = state.subscription?.plan?.substringBefore(':')
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    state.plans.forEach { p ->
                        PlanRow(p, mine = p.id == current)
                    }
                }
            }

            // The phone from the subscription account wins, and the shop's own phone is used only
            // when that is null.
            PayInPhoneApp(phone = state.subscription?.accountPhone ?: state.shop.phone,
                onCopied = { vm.toast(tr("লিংক কপি হয়েছে — ফোনে পাঠিয়ে দিন", "Link copied — send it to the phone")) })

            Txt(
                tr("পেমেন্টের পর এই কম্পিউটার নিজেই আপডেট হয়ে যাবে।", "After payment this computer updates by itself."),
                color = Rx.ink3, size = 12.sp, lineHeight = 18.sp,
            )

            // One plain close — Enter / Escape do the same.
            Btn(BtnKind.PRIMARY, BtnSize.MD, full = true, label = tr("ঠিক আছে", "OK"),
                onClick = { vm.closeSubscribe() })
        }
    }
}

/** Where to pay: the phone app, the number to sign in with, and the store link. */
@Composable
fun PayInPhoneApp(phone: String, onCopied: () -> Unit) {
    Txt(
        text = tr(
            "পেমেন্ট এখন শুধু ফোনের ফার্মাবন্ধু অ্যাপ (Android) থেকে করা যাবে। অ্যাপটি খুলে দোকানের মালিকের " +
                "এই নম্বরে লগইন করুন:",
            "Payment is now made only from the PharmaBondhu phone app (Android). Open the app and sign in " +
                "with the shop owner's number:",
        ),
        color = Rx.ink2, size = 13.5.sp, lineHeight = 21.sp,
    )
    // The number to sign in with in the app, grouped for reading.
    Box(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(Rx.greenLt).padding(vertical = 14.dp),
        contentAlignment = Alignment.Center,
    ) {
        // A phone that is blank, or blank once formatted, shows the fallback words instead of an
        // empty box.
        Txt(
            localPhone(phone).ifBlank { tr("দোকান খোলার নম্বর", "The number the shop was opened with") },
            color = Rx.green, size = 24.sp, weight = FontWeight.ExtraBold,
        )
    }

    PlayLink(onCopied)
}

/**
 * One row of the plan list — the plan's line and, when it applies, a tag: the shop's own plan,
 * a plan coming soon, or the plan's computer limit.
 */
@Composable
fun PlanRow(p: BillingPlan, mine: Boolean, pcs: Boolean = false) {
    val rowShape = RoundedCornerShape(10.dp)
    // A plan counts as off when it is coming soon or marked unavailable.
    val off = p.comingSoon || !p.available
    Column(
        Modifier.fillMaxWidth().clip(rowShape)
            .background(if (mine) Rx.greenLt else Rx.paper)
            .border(1.dp, if (mine) Rx.green else Rx.line2, rowShape)
            .padding(horizontal = 12.dp, vertical = 9.dp),
        verticalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Txt(
                planLine(p), modifier = Modifier.weight(1f),
                size = 13.sp, lineHeight = 19.sp, color = if (off && !mine) Rx.ink3 else Rx.ink,
            )
            // Only one tag is shown, in this order: the shop's own plan beats coming soon, which
            // beats the computer limit. The limit tag needs pcs, which this sheet never passes.
            when {
                mine -> Tag(tr("আপনার প্ল্যান", "Your plan"), TagTone.GREEN, true)
                p.comingSoon -> Tag(comingSoon(), TagTone.NEUTRAL, true)
                pcs -> Tag(pcsLabel(p.maxPcs), TagTone.GREEN, true)
            }
        }
        // A plan with a website that isn't live yet says so.
        if (p.website && !p.websiteLive) {
            Txt(websiteLater(), color = Rx.ink3, size = 11.5.sp)
        }
    }
}

/** The "phone has no app" way in: the store link with a copy button. */
@Composable
private fun PlayLink(onCopied: () -> Unit) {
    val clipboard = LocalClipboardManager.current
    val linkShape = RoundedCornerShape(10.dp)
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Txt(
            tr("ফোনে অ্যাপটি নেই? Google Play থেকে নামিয়ে নিন:", "No app on the phone? Get it from Google Play:"),
            color = Rx.ink2, size = 13.sp, lineHeight = 19.sp,
        )
        Row(
            Modifier.fillMaxWidth().clip(linkShape).background(Rx.paper)
                .border(1.dp, Rx.line2, linkShape).padding(start = 12.dp, top = 6.dp, end = 6.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Txt(
                "https://play.google.com/store/apps/details?id=com.tn.ppos".removePrefix("https://"),
                modifier = Modifier.weight(1f),
                size = 12.sp, lineHeight = 17.sp, color = Rx.ink,
            )
            Btn(BtnKind.SECONDARY, BtnSize.SM, label = tr("কপি", "Copy"), onClick = {
                clipboard.setText(AnnotatedString("https://play.google.com/store/apps/details?id=com.tn.ppos"))
                onCopied()
            })
        }
    }
}

// ── The copy, per phase ─────────────

/** Header and body text of the subscribe sheet for one plan phase. */
data class PlanCopy(
    val icon: String,
    val title: String,
    val sub: String?,
    val body: String? = null,
    val gold: Boolean = false,  // true for the phases that warn before selling stops
    val terra: Boolean = false, // true for the phases where selling is off
)

fun planCopy(plan: PlanView?): PlanCopy {
    val endsAt = plan?.endsAt
    // Appended to the body of the phases where selling is off: the data stays.
    val keep = tr(
        "আপনার সব হিসাব নিরাপদ আছে — স্টক, বাকির খাতা ও রিপোর্ট আগের মতোই দেখা যাবে।",
        "All your records are safe — stock, the due book and reports can be seen as before.",
    )
    /**
     * This is null when the plan has no end time, and the sheet then shows no sub line. The three
     * lapsed phases share it.
     */
    val endedOn = endsAt?.let { tr("শেষ হয়েছে ${bnDateY(it)}", "Ended ${bnDateY(it)}") }

    /**
     * This is an expression over a nullable enum with no else, so adding a PlanPhase value fails
     * to compile until it gets its own copy here. A null plan reads the same as OK.
     */
    return when (plan?.phase) {
        // Paid, no notice — the only thing this sheet says is where to pay.
        null, PlanPhase.OK -> PlanCopy(
            icon = "phone",
            title = tr("পেমেন্ট", "Payment"),
            sub = tr("শুধু ফার্মাবন্ধু অ্যান্ড্রয়েড অ্যাপ থেকে", "Only from the PharmaBondhu Android app"),
        )

        // Heads-up, not a lockdown — the one state whose sub line names an exact hour.
        PlanPhase.ENDING -> {
            // A missing day count shows as 0, giving "ends in 0 days" with plural(0).
            val days = plan.daysLeft ?: 0
            // The title wording depends on trial; in both languages the count comes from the same
            // days value.
            val head = if (plan.trial)
                tr("ফ্রি ট্রায়াল আর ${bn(days)} দিন", "The free trial ends in $days day${plural(days)}")
            else
                tr("সাবস্ক্রিপশনের মেয়াদ আর ${bn(days)} দিন", "The subscription ends in $days day${plural(days)}")
            PlanCopy(
                icon = "clock",
                title = head,
                sub = endsAt?.let { tr("শেষ হবে ${bnDateY(it)}, ${bnTime(it)}", "Ends ${bnDateY(it)}, ${bnTime(it)}") },
                body = tr(
                    "মেয়াদ শেষ হলে নতুন বিক্রি ও ফেরত বন্ধ হয়ে যাবে — আপনার হিসাব সব থাকবে। দোকান চালু " +
                        "রাখতে তার আগেই পেমেন্ট করুন।",
                    "When it ends, new sales and returns stop — your records all stay. Pay " +
                        "before then to keep the shop running.",
                ),
                gold = true,
            )
        }

        // The door is shut: when it shut, then that the data is all still here.
        PlanPhase.ENDED -> {
            val head = if (plan.trial)
                tr("ফ্রি ট্রায়ালের মেয়াদ শেষ", "The free trial has ended")
            else
                tr("সাবস্ক্রিপশনের মেয়াদ শেষ", "The subscription has ended")
            PlanCopy(
                icon = "lock",
                title = head,
                sub = endedOn,
                body = tr(
                    "নতুন বিক্রি ও ফেরত এখন বন্ধ। ", "New sales and returns are off now. ",
                ) + keep + tr(
                    " পেমেন্ট করলেই কয়েক মিনিটের মধ্যে আবার চালু হবে।", " Pay and they are on again within a few minutes.",
                ),
                terra = true,
            )
        }

        // Ended while the server can't be reached: selling goes on for the remaining offline days.
        PlanPhase.OFFLINE_GRACE -> {
            // A missing offline day count shows as 0 days of selling left.
            val days = plan.offlineDaysLeft ?: 0
            PlanCopy(
                icon = "wifiOff",
                title = tr("মেয়াদ শেষ — ইন্টারনেট সংযোগ দিন", "The plan has ended — connect to the internet"),
                sub = endedOn,
                body = tr(
                    "এই কম্পিউটার সার্ভারের সাথে যোগাযোগ করতে পারছে না, তাই পেমেন্ট হয়েছে কি না জানা যাচ্ছে " +
                        "না। পেমেন্ট করে থাকলে ইন্টারনেট চালু করুন — নিজেই ঠিক হয়ে যাবে। ইন্টারনেট ছাড়া " +
                        "আর ${bn(days)} দিন বিক্রি চলবে, তারপর বন্ধ হয়ে যাবে।",
                    "This computer cannot reach the server, so it cannot tell whether the plan was " +
                        "paid. If you have paid, connect to the internet and it sets itself right. " +
                        "Without the internet, selling goes on for $days more day${plural(days)}, then stops.",
                ),
                gold = true,
            )
        }

        // Offline and past the grace window: sales and returns are off.
        PlanPhase.OFFLINE_ENDED -> PlanCopy(
            icon = "wifiOff",
            title = tr("বিক্রি বন্ধ — ইন্টারনেট সংযোগ দিন", "Selling is off — connect to the internet"),
            sub = endedOn,
            body = tr(
                "মেয়াদ শেষ হওয়ার পর ${bn(7)} দিনের বেশি এই কম্পিউটার সার্ভারের সাথে যোগাযোগ করতে " +
                    "পারেনি, তাই নতুন বিক্রি ও ফেরত বন্ধ। পেমেন্ট করে থাকলে ইন্টারনেট চালু করুন — " +
                    "বিক্রি নিজেই চালু হবে। ",
                "For more than 7 days after the plan ended this computer could not reach the " +
                    "server, so new sales and returns are off. If you have paid, connect to the " +
                    "internet and selling comes back by itself. ",
            ) + keep,
            terra = true,
        )
    }
}

/** One line for the banner shown once the plan has lapsed. */
fun lockBannerLine(plan: PlanView?): String = when (plan?.phase) {
    PlanPhase.OFFLINE_ENDED -> tr(
        "মেয়াদ শেষ, আর এই কম্পিউটার ইন্টারনেট পাচ্ছে না — বিক্রি বন্ধ। ইন্টারনেট চালু করুন →",
        "The plan has ended and this computer is offline — selling is off. Connect to the internet →",
    )
    else -> if (plan?.trial != false) tr(
        "ট্রায়ালের মেয়াদ শেষ — ডেটা নিরাপদ, বিক্রি বন্ধ। সাবস্ক্রাইব করুন →",
        "Trial ended — your data is safe, selling is off. Subscribe →",
    ) else tr(
        "সাবস্ক্রিপশনের মেয়াদ শেষ — ডেটা নিরাপদ, বিক্রি বন্ধ। পেমেন্ট করুন →",
        "Subscription ended — your data is safe, selling is off. Pay →",
    )
}

/** An 11-digit number (after dropping a leading 88) grouped as 5 + 6 digits; anything else is returned as given. */
private fun localPhone(raw: String): String {
    // Strips everything but digits, then one leading "88". For example "+880 1712-345678" becomes
    // "8801712345678", then "01712345678" (11 digits), shown as "01712 345678". Any other length
    // returns the raw input unchanged, not the digit-only form.
    val digits = raw.filter { it.isDigit() }.removePrefix("88")
    // take(5) plus drop(5) splits 11 digits into 5 + 6.
    return if (digits.length == 11) "${digits.take(5)} ${digits.drop(5)}" else raw
}
