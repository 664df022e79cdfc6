/*
 * Drives the first-run setup of the point-of-sale window and the coach-mark tour shown afterwards.
 * Onboarding keeps a step index and swaps between a shop-details form and a sync step. The form
 * sends its trimmed fields to PosViewModel.startSignup and moves on when that call's callback
 * fires. The sync step starts the initial drug database sync and picks a running, failed or done
 * pane from the sync progress flow, and the done pane and the failed pane's skip link both end
 * setup through finishOnboarding. CoachMarks walks the three COACH cards over a scrim until
 * dismissCoach is called.
 */
package com.tn.rxindexpharmapos.ui.pos.overlays

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexpharmapos.data.sync.DrugDbSync
import com.tn.rxindexpharmapos.domain.asciiDigits
import com.tn.rxindexpharmapos.domain.bn
import com.tn.rxindexpharmapos.domain.grouped
import com.tn.rxindexpharmapos.domain.model.SubStatus
import com.tn.rxindexpharmapos.domain.plural
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.resources.Res
import com.tn.rxindexpharmapos.resources.pharmabondhu_logo
import com.tn.rxindexpharmapos.ui.LocalDraggableTitleBar
import com.tn.rxindexpharmapos.ui.LocalWindowActions
import com.tn.rxindexpharmapos.ui.components.Btn
import com.tn.rxindexpharmapos.ui.components.BtnKind
import com.tn.rxindexpharmapos.ui.components.BtnSize
import com.tn.rxindexpharmapos.ui.components.FieldLabel
import com.tn.rxindexpharmapos.ui.components.PInput
import com.tn.rxindexpharmapos.ui.components.Txt
import com.tn.rxindexpharmapos.ui.components.WinControls
import com.tn.rxindexpharmapos.ui.icons.RxIcon
import com.tn.rxindexpharmapos.ui.pos.PosViewModel
import com.tn.rxindexpharmapos.ui.theme.Rx
import com.tn.rxindexpharmapos.ui.theme.posMoneyFamily
import java.util.Locale
import org.jetbrains.compose.resources.painterResource

// Setup screen: a header row with the logo and title, a step indicator,
// and the content of the current step (shop setup or sync).
@Composable
fun Onboarding(vm: PosViewModel, startStep: Int = 0) {
    // The remember has no key, so startStep is read only on first composition; a caller passing a
    // different startStep later does not move an already shown screen.
    var step by remember { mutableStateOf(startStep) }   // 0 = shop, 1 = sync

    // The tap handler makes this full-screen box the hit target, so taps stop here instead of
    // reaching anything drawn underneath.
    Box(Modifier.fillMaxSize().background(Rx.bg).pointerInput(Unit, onboardingTapHandler)) {
        // The chrome bar sits above a weighted content box, so the bar keeps its fixed 40 dp and
        // the step card is centred in whatever height is left.
        Column(Modifier.fillMaxSize()) {
            // ── chrome bar: the window's drag area, with its minimise / maximise / close
            val actions = LocalWindowActions.current
            // The row is passed as content to the composable held in LocalDraggableTitleBar, which
            // decides how it is wrapped; only the logo, title and window buttons live inside it.
            LocalDraggableTitleBar.current {
                Row(
                    Modifier.fillMaxWidth().height(40.dp).padding(start = 16.dp, end = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(9.dp),
                ) {
                    // Decorative logo, so the content description is null.
                    Image(painterResource(Res.drawable.pharmabondhu_logo), null,
                        modifier = Modifier.size(22.dp))
                    // The weight pushes WinControls to the far end of the bar, and alignByBaseline
                    // lines up the two texts even though they use different font families.
                    Row(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                        Txt("PharmaBondhu", color = Rx.ink2, fontSize = 12.5.sp, fontWeight = FontWeight.Bold, fontFamily = posMoneyFamily, modifier = Modifier.alignByBaseline())
                        Txt(tr("— সেটআপ", "— Setup"), color = Rx.ink2, fontSize = 12.5.sp, fontWeight = FontWeight.Bold, modifier = Modifier.alignByBaseline())
                    }
                    // The three callbacks come from LocalWindowActions, so this screen never
                    // touches the window directly.
                    WinControls(actions.minimize, actions.toggleMaximize, actions.close)
                }
            }
            // ── step content
            Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                // Fixed 470 dp column keeps the form the same width however large the window is.
                Column(Modifier.width(470.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    // step dots
                    Row(Modifier.padding(bottom = 18.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Two dots, one per step. The current dot is wide and every dot up to and
                        // including it is green, e.g. on step 1 both are green and the second is
                        // 26 dp wide.
                        for (i in 0 until 2) {
                            // Each loop pass calls animateDpAsState at its own position, so every
                            // dot keeps its own animation and widens or narrows smoothly when step
                            // changes.
                            val w by animateDpAsState(if (i == step) 26.dp else 8.dp)
                            Box(Modifier.width(w).height(8.dp).clip(CircleShape)
                                .background(if (i <= step) Rx.green else Rx.line2))
                        }
                    }
                    // Clipping comes before the background and border, so the white fill and the 1
                    // dp outline both follow the 20 dp rounded corners.
                    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp)).background(Color.White)
                        .border(1.dp, Rx.line, RoundedCornerShape(20.dp)).padding(horizontal = 34.dp, vertical = 30.dp)) {
                        if (step == 0) {
                            // Step moves to 1 only when StepShop's onDone fires, which happens
                            // after the view model's signup callback and not on the button press
                            // itself.
                            StepShop(vm) { step = 1 }
                        } else {
                            StepSync(vm)
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun StepShop(vm: PosViewModel, onDone: () -> Unit) {
    // collectAsState makes this form recompose on every new view-model state, which keeps the
    // authBusy label and the button's enabled flag current.
    val state by vm.state.collectAsState()
    // An earlier signup attempt seeds the form.
    val seed = state.signupDraft
    // These fields are seeded once from the draft and then owned by the form; since remember has
    // no key, a draft that arrives after first composition does not overwrite what the user types.
    var name by remember { mutableStateOf(seed?.shopName ?: "") }
    // The owner seeds from the stored shop rather than the draft, unlike the other fields.
    var owner by remember { mutableStateOf(state.shop.owner) }
    var license by remember { mutableStateOf(seed?.license ?: "") }
    var address by remember { mutableStateOf(seed?.address ?: "") }
    // Who referred the shop — both get a free month.
    var referrer by remember { mutableStateOf(seed?.referrer ?: "") }
    // One shared modifier instance is passed twice to each PInput below.
    val full = Modifier.fillMaxWidth()

    // Local so it can read the form's current state values when the button fires.
    fun create() {
        // Same guard as the button's enabled flag, kept here so a call that slips past a disabled
        // button still sends nothing.
        if (name.isBlank() || owner.isBlank()) return
        // Every field is trimmed before it leaves the form, e.g. "  Ma Medical  " is sent as "Ma
        // Medical". Empty optional fields go as empty strings, not null.
        vm.startSignup(
            shopName = name.trim(), owner = owner.trim(),
            license = license.trim(), address = address.trim(),
            referrer = referrer.trim()
        ) { onDone() }
    }

    Column(verticalArrangement = Arrangement.spacedBy(13.dp)) {
        Column {
            Txt(tr("আপনার দোকানের তথ্য", "Your shop's details"),
                size = 21.sp, weight = FontWeight.Bold)
            Txt(tr("রসিদে ছাপা হবে। এই তথ্য আপনার নিজের ডাটাবেসে থাকে — ব্যাকআপ হয়, ওষুধ ডাটাবেস থেকে আলাদা।",
                "Printed on the receipt. These details stay in your own database " +
                        "— backed up, separate from the medicine database."),
                size = 12.5.sp, color = Rx.ink2, lineHeight = 19.sp,
                modifier = Modifier.padding(top = 3.dp))
        }

        Column {
            FieldLabel(tr("দোকানের নাম *", "Shop name *"))
            Box(modifier = Modifier.padding(top = 6.dp)) {
                PInput(name, onValueChange = { name = it }, full, full,
                    placeholder = tr("যেমন: মা মেডিকেল হল", "For example: Ma Medical Hall"))
            }
        }

        Row(modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Column(modifier = Modifier.weight(1f)) {
                FieldLabel(tr("মালিকের নাম *", "Owner's name *"))
                Box(modifier = Modifier.padding(top = 6.dp)) {
                    PInput(owner, onValueChange = { owner = it }, full, full,
                        placeholder = tr("আপনার নাম", "Your name"))
                }
            }
            Column(modifier = Modifier.weight(1f)) {
                FieldLabel(tr("DGDA ড্রাগ লাইসেন্স নং", "DGDA drug licence no."))
                Box(modifier = Modifier.padding(top = 6.dp)) {
                    PInput(license, onValueChange = { license = it }, full, full,
                        placeholder = "DA-XXXXX")
                }
            }
        }

        Column {
            FieldLabel(tr("ঠিকানা", "Address"))
            Box(modifier = Modifier.padding(top = 6.dp)) {
                PInput(address, onValueChange = { address = it }, full, full,
                    placeholder = tr("এলাকা, শহর", "Area, town"))
            }
        }

        // Referral field only while the signup is still pending.
        if (vm.signupPending) Column {
            FieldLabel(tr(
                "কে আপনাকে ফার্মাবন্ধুর কথা বলেছে? তার মোবাইল নম্বর (ঐচ্ছিক)",
                "Who told you about PharmaBondhu? Their mobile number (optional)"
            ))
            Box(modifier = Modifier.padding(top = 6.dp)) {
                PInput(referrer, onValueChange = { referrer = it }, full, full,
                    placeholder = "01XXX-XXXXXX")
            }
            Txt(tr(
                "যে ফার্মেসি ফার্মাবন্ধু ব্যবহার করে তার নম্বর দিলে, আপনার প্রথম পেমেন্টে দুজনেই ১ মাস ফ্রি পাবেন।",
                "Give the number of a pharmacy that uses PharmaBondhu, and on your " +
                        "first payment you both get a month free."
            ), size = 11.5.sp, color = Rx.ink3, lineHeight = 17.sp,
                modifier = Modifier.padding(top = 5.dp))
        }

        // Enabled only when both required fields have non-blank text and no auth call is running;
        // while authBusy is true the label also changes, so a second submit cannot start.
        Btn(kind = BtnKind.PRIMARY, size = BtnSize.LG, enabled = name.isNotBlank()
                && owner.isNotBlank() && !state.authBusy, full = true,
            onClick = { create() }, modifier = Modifier.padding(top = 4.dp),
            label = if (state.authBusy) tr("অ্যাকাউন্ট খোলা হচ্ছে…", "Opening the account…")
            else tr("পরের ধাপ", "Next step"))
    }
}

// Starts the initial drug database sync and shows the pane for the current phase.
@Composable
private fun StepSync(vm: PosViewModel) {
    // The progress flow drives which pane shows; each emission recomposes this step.
    val progress by vm.drugSyncProgress.collectAsState()
    // Kick off the sync once when this step appears.
    LaunchedEffect(Unit) { vm.startInitialSync() }

    Column(
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Any phase other than DONE or FAILED, including the importing phase, shows the running
        // pane.
        when (progress.phase) {
            DrugDbSync.Phase.DONE -> SyncDonePane(vm, progress)
            DrugDbSync.Phase.FAILED -> SyncFailedPane(vm)
            else -> SyncRunningPane(progress)
        }
    }
}

// Progress pane shown while the medicine database is being set up or downloaded.
@Composable
private fun SyncRunningPane(p: DrugDbSync.Progress) {
    // One bar serves two phases: row count while importing, byte count while downloading.
    val importing = p.phase == DrugDbSync.Phase.IMPORTING
    // Share of the current phase that is done; 0 while the total is not known yet.
    val fraction: Float = when {
        // The coerceIn keeps the bar inside its track even if the reported counts overshoot the
        // total. Example: 500 of 2,000 rows gives 0.25, and 2,100 of 2,000 still gives 1.0.
        importing && p.totalRows > 0 -> (p.importedRows.toFloat() / p.totalRows.toFloat()).coerceIn(0f, 1f)
        // A null or zero totalBytes means the size is not known yet, so the bar stays empty rather
        // than dividing by zero; the non-null assertion is reached only after that check.
        !importing && (p.totalBytes ?: 0) > 0 ->
            (p.downloadedBytes.toFloat() / p.totalBytes!!.toFloat()).coerceIn(0f, 1f)
        else -> 0f
    }
    // Animate the fill so the bar glides instead of jumping between updates.
    val animFill = animateFloatAsState(fraction)
    // Integer division by 1,048,576 (2 to the 20th) gives whole megabytes rounded down, e.g.
    // 3,500,000 bytes shows as 3 MB.
    val mb = p.downloadedBytes / 1_048_576
    // An unknown total counts as 0 here, which sends the detail line to its shorter forms.
    val mbTotal = (p.totalBytes ?: 0) / 1_048_576

    // Medallion with the sync icon in a light green circle.
    Box(Modifier.size(58.dp).clip(CircleShape).background(Rx.greenLt), Alignment.Center) {
        RxIcon("sync", 28.dp, color = Rx.green, strokeWidth = 2f)
    }
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Txt(
            if (importing) tr("ওষুধ ডাটাবেস বসছে…", "Setting up the medicine database…")
            else tr("ওষুধ ডাটাবেস নামছে…", "Downloading the medicine database…"),
            size = 21.sp, weight = FontWeight.Bold,
        )
        Txt(
            tr(
                "এই একবারই ইন্টারনেট লাগবে। এরপর নেট ছাড়াই বিক্রি চলবে — নেট পেলে হিসাব নিজে নিজে সিংক হবে।",
                "The internet is needed only this once. After that you sell without it — records sync by themselves when it is back.",
            ),
            Modifier.padding(top = 5.dp),
            color = Rx.ink2, size = 13.sp, lineHeight = 21.sp, align = TextAlign.Center,
        )
    }
    // Start alignment lets the inner fill grow from the left edge of the track.
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.Start) {
        Box(
            Modifier.fillMaxWidth().height(10.dp).clip(CircleShape).background(Rx.paper2),
        ) {
            // The fill width is the animated fraction of the track, so 0.25 paints a quarter of
            // it.
            Box(
                Modifier.fillMaxWidth(animFill.value).height(10.dp).clip(CircleShape)
                    .background(Rx.green),
            )
        }
        // First matching case wins. When importing, it shows "done / total" rows if the total is
        // known, else just the count. When downloading, it shows "MB / MB" if the size is known,
        // then MB alone, then a connecting message while nothing has arrived.
        val detail = when {
            // grouped adds digit grouping, and bn is then applied to the whole joined string,
            // separator included.
            importing && p.totalRows > 0 -> bn(grouped(p.importedRows) + " / " + grouped(p.totalRows))
            importing -> bn(grouped(p.importedRows))
            mbTotal > 0 -> bn("$mb MB / $mbTotal MB")
            mb > 0 -> bn("$mb MB")
            else -> tr("সংযোগ হচ্ছে…", "Connecting…")
        }
        Txt(detail, Modifier.padding(top = 7.dp).fillMaxWidth(), color = Rx.ink3, size = 12.sp, align = TextAlign.Center)
    }
}

/**
 * Retry and skip are the only ways out of this pane; nothing here retries by itself.
 */
@Composable private fun SyncFailedPane(vm: PosViewModel) {
    // Alert icon medallion, heading, explanation and recovery actions.
    Box(Modifier.size(58.dp).clip(CircleShape).background(Rx.goldLt), contentAlignment = Alignment.Center) {
        RxIcon("alert", 28.dp, Rx.goldInkDk, strokeWidth = 2f)
    }
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Txt(tr("ডাটাবেস নামানো যায়নি", "The database could not be downloaded"), fontSize = 21.sp, fontWeight = FontWeight.Bold)
        Txt(
            tr("ইন্টারনেট সংযোগ দেখে আবার চেষ্টা করুন। ডাটাবেস না নামা পর্যন্ত ওষুধ খোঁজা যাবে না।",
                "Check the internet connection and try again. Medicines cannot be searched until the database is downloaded."),
            color = Rx.ink2, fontSize = 13.sp, textAlign = TextAlign.Center, lineHeight = 21.sp,
            modifier = Modifier.padding(top = 5.dp),
        )
    }
    // remember(vm) keeps the same click lambda across recompositions and makes a new one only if
    // the view model changes. Retrying restarts the same sync that StepSync launched.
    Btn(
        BtnKind.PRIMARY, BtnSize.LG,
        onClick = remember(vm) { { vm.startInitialSync() } },
        label = tr("আবার চেষ্টা করুন", "Try again"),
    )
    // Secondary action: skip the download and finish onboarding.
    Txt(
        tr("এখন বাদ দিন (পরে সেটিংস থেকে নামাবে)", "Skip for now (it downloads later from Settings)"),
        color = Rx.ink3, fontSize = 12.sp,
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = remember(vm) { { vm.finishOnboarding() } })
            .padding(4.dp),
    )
}

/**
 * Completion panel shown after the medicine database sync: a check badge, the ready message,
 * the description, an optional subscription notice and the start-selling button.
 */
@Composable
private fun SyncDonePane(vm: PosViewModel, p: DrugDbSync.Progress) {
    // Filled green badge with a white check, in contrast to the outlined medallions of the other
    // panes.
    Box(
        Modifier.size(62.dp).clip(CircleShape).background(Rx.green),
        contentAlignment = Alignment.Center,
    ) { RxIcon("check", 32.dp, Color.White, 2.6f) }
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Txt(
            if (p.importedRows > 0) {
                val n = bn(p.importedRows.grouped())
                tr("$n ওষুধ রেডি", "$n medicines ready")
            } else {
                tr("ওষুধ ডাটাবেস রেডি", "Medicine database ready")
            },
            weight = FontWeight.Bold, size = 23.sp,
        )
        Txt(
            tr(
                "দাম (MRP) সহ, ফার্মাবন্ধুর ওষুধ ডাটাবেস থেকে। কিছু টাইপ করা লাগবে না — খুঁজলেই পাবেন, অফলাইনেও।",
                "With prices (MRP), from PharmaBondhu's medicine database. Nothing to type — search and it is there, offline too.",
            ),
            modifier = Modifier.padding(top = 5.dp), color = Rx.ink2, size = 13.5.sp, align = TextAlign.Center, lh = 21.sp,
        )
    }

    // Reading the collected state here means the subscription banner updates as the view model
    // learns the account status.
    val st = vm.state.collectAsState().value
    // A null subscription, or a null status, shows no banner at all.
    val line = when (st.subscription?.status) {
        // With days left known, the day count is shown and plural() supplies the English suffix;
        // without it the trial line drops the count.
        SubStatus.TRIAL -> st.trialDaysLeft?.let {
            tr("ফ্রি ট্রায়াল চলছে — আরও ${bn(it)} দিন, কার্ড লাগবে না",
                "Free trial running — ${bn(it)} more day${it.plural()}, no card needed")
        } ?: tr("ফ্রি ট্রায়াল চলছে — কার্ড লাগবে না", "Free trial running — no card needed")
        SubStatus.ACTIVE -> tr("আপনার সাবস্ক্রিপশন সক্রিয় — আগের হিসাব এই কম্পিউটারে নামানো হচ্ছে",
            "Your subscription is active — your earlier records are being brought to this computer")
        SubStatus.EXPIRED -> tr("সাবস্ক্রিপশনের মেয়াদ শেষ — হিসাব দেখা যাবে, বিক্রি চালু করতে সাবস্ক্রাইব করুন",
            "Subscription ended — records can be viewed; subscribe to turn selling on")
        null -> null
    }
    // The gold banner is composed only when a line was chosen.
    line?.let {
        Row(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(11.dp)).background(Rx.goldLt)
                .padding(horizontal = 14.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(9.dp), verticalAlignment = Alignment.CenterVertically,
        ) {
            RxIcon("sparkle", 18.dp, Rx.goldInk, 2f)
            Txt(it, color = Rx.goldInkDk, size = 12.5.sp, weight = FontWeight.SemiBold)
        }
    }
    // Unlike the failed pane, finishing here is the primary action.
    Btn(
        BtnKind.PRIMARY, BtnSize.LG, full = true, label = tr("বিক্রি শুরু করুন", "Start selling"),
        onClick = { vm.finishOnboarding() },
    )
}

// Card offsets from the screen edges, in dp.
data class Pad(val top: Int = 0, val bottom: Int = 0, val start: Int = 0, val end: Int = 0)

/**
 * One tour card: heading, text, where the card anchors on screen and how far it sits from that
 * edge.
 */
data class Coach(val title: String, val body: String, val align: Alignment, val pad: Pad)

/**
 * Shows the point-of-sale tour, one card at a time, over a soft scrim.
 */
@Composable
fun CoachMarks(vm: PosViewModel) {
    /**
     * Step is local and starts at 0 each time this enters composition, so a tour that is left and
     * shown again restarts from the first card.
     */
    var step by remember { mutableStateOf(0) }
    /**
     * Safe indexing relies on step never exceeding COACH.lastIndex, which the advance rule below
     * keeps; with three entries step stays within 0 to 2.
     */
    val c = COACH[step]
    /**
     * Shared with the scrim's clickable so taps give no ripple.
     */
    val noRipple = remember { MutableInteractionSource() }
    Box(
        Modifier.fillMaxSize()
            .background(Rx.scrimSoft)
            .clickable(interactionSource = noRipple, indication = null) {
                // Tapping anywhere on the scrim acts like Next: from step 0 or 1 it advances, and
                // on the last card it ends the tour.
                if (step < COACH.lastIndex) step++ else vm.dismissCoach()
            },
        contentAlignment = c.align
    ) {
        // The card is anchored by the Box's contentAlignment, and its padding per side is taken
        // from the entry's Pad, so each card lands near the part of the screen it describes.
        Column(
            Modifier
                .padding(
                    start = c.pad.start.dp,
                    top = c.pad.top.dp,
                    end = c.pad.end.dp,
                    bottom = c.pad.bottom.dp
                )
                .width(270.dp)
                .clip(RoundedCornerShape(15.dp))
                .background(Color.White)
                // Swallows taps on the card so they don't reach the scrim.
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {}
                .padding(horizontal = 17.dp, vertical = 15.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Header row: a numbered green badge and the card title.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                Box(
                    Modifier.size(21.dp).clip(CircleShape).background(Rx.green),
                    contentAlignment = Alignment.Center
                ) {
                    // Step is zero-based, so the badge shows 1 to 3.
                    Txt("${step + 1}", color = Color.White, fontSize = 11.5.sp, fontWeight = FontWeight.ExtraBold, fontFamily = FontFamily.Default)
                }
                Txt(c.title, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
            }
            Txt(c.body, modifier = Modifier.padding(top = 5.dp), color = Rx.ink2, fontSize = 13.sp, lineHeight = 21.sp)
            // Footer: progress dots take the spare width, then Skip and Next sit at the end.
            Row(Modifier.fillMaxWidth().padding(top = 12.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Row(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                    // Hard-coded three dots, matching the three COACH entries; dots up to the
                    // current step are green and the current one is wider.
                    repeat(3) { i ->
                        Box(
                            Modifier.width(if (i == step) 18.dp else 6.dp).height(6.dp)
                                .clip(CircleShape)
                                .background(if (i <= step) Rx.green else Rx.line2)
                        )
                    }
                }
                // Skip ends the tour at once from any card.
                Btn(kind = BtnKind.GHOST, size = BtnSize.SM, label = tr("বাদ দিন", "Skip"), onClick = { vm.dismissCoach() })
                // The label switches at step 2, the last index, which is where the click stops
                // advancing and dismisses instead.
                Btn(
                    kind = BtnKind.PRIMARY, size = BtnSize.SM,
                    label = if (step < 2) tr("পরে", "Next") else tr("বুঝেছি", "Got it"),
                    onClick = { if (step < COACH.lastIndex) step++ else vm.dismissCoach() }
                )
            }
        }
    }
}

/**
 * Writes new text into the given name holder unchanged.
 */
private fun onNameChanged(name: MutableState<String>, text: String) {
    name.value = text
}

/**
 * Writes new text into the given owner holder unchanged.
 */
private fun onOwnerChanged(owner: MutableState<String>, text: String) {
    owner.value = text
}

// License numbers are stored upper-cased.
private fun onLicenseChanged(license: MutableState<String>, text: String) {
    // Locale.ROOT gives the same upper-casing on every device, independent of the system
    // language's case rules, e.g. "da-12345" becomes "DA-12345".
    license.value = text.uppercase(Locale.ROOT)
}

/**
 * Writes new text into the given address holder unchanged.
 */
private fun onAddressChanged(address: MutableState<String>, text: String) {
    address.value = text
}

// Referral codes keep only digits and dashes, capped at 14 characters.
private fun onReferrerChanged(referrer: MutableState<String>, text: String) {
    // After asciiDigits, every character other than a digit or '-' is dropped and the result is
    // cut to 14 characters. Example: "01711-234 567" becomes "01711-234567", 12 characters.
    referrer.value = asciiDigits(text).filter { c -> c.isDigit() || c == '-' }.take(14)
}

/**
 * Passes the holders' current values as they stand, untrimmed and in the order name, owner,
 * address, license, referrer, then hands onDone on to submitShopSignup.
 */
private fun submitShop(
    vm: PosViewModel,
    onDone: () -> Unit,
    name: MutableState<String>,
    owner: MutableState<String>,
    address: MutableState<String>,
    license: MutableState<String>,
    referrer: MutableState<String>
) {
    vm.submitShopSignup(
        name.value,
        owner.value,
        address.value,
        license.value,
        referrer.value,
        onDone
    )
}

// Coach marks step through indices 0..2; advancing past the last one dismisses them.
private fun advanceCoach(vm: PosViewModel, i: MutableState<Int>) {
    // Index 2 is the last card, so from 0 or 1 this moves one step forward and from 2 it dismisses
    // the tour; the index never reaches 3.
    if (i.value < 2) {
        i.value = i.value + 1
    } else {
        vm.dismissCoach()
    }
}

// Coach-mark entries for the point-of-sale onboarding: each entry has a title,
// a description, an alignment and a padding spec.
private val COACH: List<Coach>
    get() = listOf(
        Coach(tr("এখানে খুঁজুন", "Search here"), tr("ওষুধের নাম লিখুন — Enter চাপলেই কার্টে। স্ক্যানার থাকলে শুধু স্ক্যান করুন।",
            "Type the medicine's name — Enter puts it in the cart. With a scanner, just scan."), Alignment.TopStart, Pad(top = 110, start = 90)),
        Coach(tr("কার্ট এখানে", "The cart is here"), tr("পরিমাণ, পাতা/পিস, দাম — সব এখানে বদলানো যায়।", "Quantity, strip/piece, price — all can be changed here."), Alignment.TopEnd, Pad(top = 120, end = 360)),
        Coach(tr("তিন রকম পেমেন্ট", "Three ways to pay"), tr("ক্যাশ Ctrl+F5 · বিকাশ/নগদ Ctrl+F6 · বাকিতে Ctrl+F9 — বাকি নিজেই খাতায় উঠে যায়।","Cash Ctrl+F5 · bKash/Nagad Ctrl+F6 · on due Ctrl+F9 — a due goes into the khata by itself."), Alignment.BottomEnd, Pad(bottom = 150, end = 360))
    )

/** Consumes taps so they don't reach what lies beneath the onboarding overlay. */
private val onboardingTapHandler = PointerInputEventHandler { detectTapGestures(onTap = {}) }
