/*
 * Builds the two-column settings page from the PosUiState it is given, and sends every change back
 * through PosViewModel calls. Nothing here writes to shared state directly. The shop, printer-note
 * and PIN cards copy state values into local Compose state that is keyed on the source value.
 * Typing therefore stays local until a Save button hands a new model object to the view model, and
 * a fresh upstream value resets the fields. The referral card needs loadReferral to have filled
 * state.referral. The medicine database card also watches the drugSyncProgress flow for live
 * progress.
 */
package com.tn.rxindexpharmapos.ui.pos.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexpharmapos.core.util.nowMillis
import com.tn.rxindexpharmapos.data.sync.DrugDbSync
import com.tn.rxindexpharmapos.domain.asciiDigits
import com.tn.rxindexpharmapos.domain.bn
import com.tn.rxindexpharmapos.domain.bnDateY
import com.tn.rxindexpharmapos.domain.bnTime
import com.tn.rxindexpharmapos.domain.model.PosSecurity
import com.tn.rxindexpharmapos.domain.model.Shop
import com.tn.rxindexpharmapos.domain.referralCounts
import com.tn.rxindexpharmapos.domain.referralHow
import com.tn.rxindexpharmapos.domain.referralOffer
import com.tn.rxindexpharmapos.domain.referredByLine
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.domain.yourPlan
import com.tn.rxindexpharmapos.ui.components.Btn
import com.tn.rxindexpharmapos.ui.components.BtnKind
import com.tn.rxindexpharmapos.ui.components.BtnSize
import com.tn.rxindexpharmapos.ui.components.Chip
import com.tn.rxindexpharmapos.ui.components.FieldLabel
import com.tn.rxindexpharmapos.ui.components.PCard
import com.tn.rxindexpharmapos.ui.components.PInput
import com.tn.rxindexpharmapos.ui.components.Pill
import com.tn.rxindexpharmapos.ui.components.PillTone
import com.tn.rxindexpharmapos.ui.components.Seg
import com.tn.rxindexpharmapos.ui.components.SegOption
import com.tn.rxindexpharmapos.ui.components.Switch
import com.tn.rxindexpharmapos.ui.components.Tag
import com.tn.rxindexpharmapos.ui.components.TagTone
import com.tn.rxindexpharmapos.ui.components.Txt
import com.tn.rxindexpharmapos.ui.pos.PosUiState
import com.tn.rxindexpharmapos.ui.pos.PosViewModel
import com.tn.rxindexpharmapos.ui.pos.RECEIPT_NOTE_MAX
import com.tn.rxindexpharmapos.ui.pos.overlays.Receipt
import com.tn.rxindexpharmapos.ui.pos.overlays.testSale
import com.tn.rxindexpharmapos.ui.theme.Rx

/** Shop, language, printer, receipt, owner PIN, medicine database, history, referral and plan. */
@Composable
fun SettingsScreen(state: PosUiState, vm: PosViewModel) {
    // Using Unit as the key runs this once each time the screen enters composition, not on every
    // recomposition. Until state.referral arrives, the referral card draws nothing.
    LaunchedEffect(Unit) { vm.loadReferral(false) }
    // The whole row scrolls as one, so both weighted columns share a single scroll position
    // instead of scrolling apart.
    Row(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            ShopCard(state, vm)
            PCard(Modifier.fillMaxWidth(), tr("ভাষা", "Language"), "msg") {
                Seg(listOf(SegOption("bn", "বাংলা"), SegOption("en", "English")), state.lang, { vm.setLang(it) })
            }
            PrinterCard(state, vm)
            SecurityCard(state, vm)
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            PCard(Modifier.fillMaxWidth(), tr("প্ল্যান", "Plan"), "sparkle") {
                // With no subscription, the plan name falls back to "trial". The safe-call
                // comparison is true when state.plan is null or its trial flag is anything but
                // false, so a missing plan still reads as the free trial.
                Txt(yourPlan(state.subscription?.plan ?: "trial", if (state.plan?.trial != false) tr("ফ্রি ট্রায়াল", "Free trial") else tr("সাবস্ক্রিপশন", "Subscription")),
                    size = 14.sp, weight = FontWeight.Bold)
                // This line appears only when trialDaysLeft is non-null.
                state.trialDaysLeft?.let { Txt(tr("আরও ${bn(it)} দিন", "$it more days"), color = Rx.ink2, size = 12.5.sp) }
                Btn(BtnKind.QUIET, BtnSize.SM, label = tr("প্ল্যান দেখুন", "See the plans"), onClick = { vm.openSubscribe() }, modifier = Modifier.padding(top = 8.dp))
            }
            DrugDbCard(state, vm)
            ReferralCard(state, vm)
            // The Pro tag and body are fixed copy, and this card calls no view-model action.
            PCard(Modifier.fillMaxWidth(), tr("মালিক ও সেলসম্যান", "Owner and salesmen"), "users", right = { ProTag() }) { PCardBody() }
        }
    }
}

@Composable
private fun ShopCard(state: PosUiState, vm: PosViewModel) {
    // Each field is keyed on the whole state.shop. Any new Shop value from upstream, for example
    // after a save comes back through state, replaces all five local edits at once. Unsaved typing
    // is lost if the shop changes underneath.
    var name by remember(state.shop) { mutableStateOf(state.shop.name) }
    var owner by remember(state.shop) { mutableStateOf(state.shop.owner) }
    var address by remember(state.shop) { mutableStateOf(state.shop.address) }
    var phone by remember(state.shop) { mutableStateOf(state.shop.phone) }
    var license by remember(state.shop) { mutableStateOf(state.shop.license) }
    PCard(Modifier.fillMaxWidth(), tr("দোকান", "Shop"), "store", right = { BackupPill() }) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Field(tr("দোকানের নাম", "Shop name"), name) { name = it }
            Field(tr("মালিকের নাম", "Owner's name"), owner) { owner = it }
            Field(tr("ঠিকানা", "Address"), address) { address = it }
            // After asciiDigits, the value is cut to 14 characters, so pasting a 16-character
            // number keeps only the first 14.
            Field(tr("ফোন", "Phone"), phone) { phone = asciiDigits(it).take(14) }
            // The value is upper-cased on every keystroke, so typing "da-12b" stores "DA-12B".
            Field(tr("DGDA ড্রাগ লাইসেন্স নং", "DGDA drug licence no."), license) { license = it.uppercase() }
            // Only a blank name blocks saving; the other four fields may be empty. The Shop is
            // built from the local edits, not from state.shop.
            Btn(BtnKind.PRIMARY, BtnSize.MD, enabled = name.isNotBlank(), label = tr("সংরক্ষণ", "Save"),
                onClick = { vm.saveShopDetails(Shop(name, owner, address, phone, license)) })
        }
    }
}

@Composable
private fun Field(label: String, value: String, onChange: (String) -> Unit) = Column {
    FieldLabel(label)
    PInput(value, onChange, Modifier.padding(top = 4.dp))
}

@Composable
private fun PrinterCard(state: PosUiState, vm: PosViewModel) {
    PCard(Modifier.fillMaxWidth(), tr("প্রিন্টার ও ক্যাশ ড্রয়ার", "Printer and cash drawer"), "print", right = { ThisComputerTag() }) {
        Column(verticalArrangement = Arrangement.spacedBy(9.dp)) {
            // The warning shows only for an empty list; the chips below then draw nothing.
            if (state.printers.isEmpty()) Txt(tr("এই কম্পিউটারে কোনো প্রিন্টার পাওয়া যায়নি", "No printer found on this computer"), color = Rx.goldInk, size = 13.sp)
            // Tapping the selected printer passes null, so each chip acts as a toggle. Tapping P1
            // selects it, and tapping P1 again clears the choice.
            state.printers.forEach { p -> Chip(p, state.printerName == p, { vm.choosePrinter(if (state.printerName == p) null else p) }) }
            // printerIssue is shown word for word whenever it is set.
            state.printerIssue?.let { Txt(it, color = Rx.goldInkDk, size = 12.5.sp) }
            FieldLabel(tr("কাগজ", "Paper"))
            Seg(listOf(SegOption("58", "58mm"), SegOption("80", "80mm"), SegOption("a5", "A5")), state.paper, { vm.setPaper(it) }, small = true)
            SwitchRow(tr("ক্যাশ ড্রয়ার লাগানো আছে", "A cash drawer is connected"), state.drawerConnected) { vm.setDrawerConnected(it) }
            SwitchRow(tr("ক্যাশ বিক্রিতে ড্রয়ার নিজে খুলবে", "The drawer opens by itself on a cash sale"), state.drawerAuto) { vm.setDrawerAuto(it) }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The time is read at the moment of the click. The receipt uses the current shop,
                // paper and saved receiptNote, not any unsaved note typed below.
                Btn(BtnKind.SECONDARY, BtnSize.SM, icon = "print", label = tr("পরীক্ষা প্রিন্ট", "Test print"), onClick = {
                    val now = nowMillis()
                    vm.testPrint { Receipt(testSale(bnTime(now), bnDateY(now)), state.shop, state.paper, print = true, note = state.receiptNote) }
                })
                Btn(BtnKind.SECONDARY, BtnSize.SM, icon = "drawer", enabled = state.drawer, label = tr("ড্রয়ার খুলুন", "Open the drawer"), onClick = { vm.testDrawer() })
                Btn(BtnKind.GHOST, BtnSize.SM, icon = "sync", label = tr("আবার খুঁজুন", "Look again"), onClick = { vm.refreshPrinters() })
            }
            // The local note is keyed on state.receiptNote, so it resets whenever the saved note
            // changes. The take(RECEIPT_NOTE_MAX) in the input drops any characters typed past
            // that limit.
            var note by remember(state.receiptNote) { mutableStateOf(state.receiptNote) }
            FieldLabel(tr("রসিদের নিচের লেখা", "Note at the foot of the receipt"))
            PInput(note, { note = it.take(RECEIPT_NOTE_MAX) }, placeholder = tr("যেমন: ধন্যবাদ, আবার আসবেন", "For example: Thank you, come again"))
            // The Save button appears only while the local note differs from the saved one. It
            // disappears once state.receiptNote matches the typed text.
            if (note != state.receiptNote) Btn(BtnKind.QUIET, BtnSize.SM, label = tr("লেখা সংরক্ষণ", "Save the note"), onClick = { vm.setReceiptNote(note) })
        }
    }
}

@Composable
private fun SwitchRow(label: String, on: Boolean, onChange: (Boolean) -> Unit) =
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        Txt(label, Modifier.weight(1f), size = 13.sp)
        Switch(on, onChange)
    }

@Composable
private fun SecurityCard(state: PosUiState, vm: PosViewModel) {
    // All three values are keyed on state.security and held as strings so that partial input can
    // be typed. PIN, days and limit each keep only digit characters after asciiDigits, capped at
    // 8, 3 and 6 characters respectively.
    var pin by remember(state.security) { mutableStateOf(state.security.pin) }
    var days by remember(state.security) { mutableStateOf(state.security.windowDays.toString()) }
    var limit by remember(state.security) { mutableStateOf(state.security.pinThreshold.toString()) }
    PCard(Modifier.fillMaxWidth(), tr("মালিকের PIN ও সীমা", "Owner's PIN and limits"), "shield", right = { OwnerPinPill() }) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Txt(tr("ফেরতে ও স্টক/দাম ঠিক করতে PIN লাগে।", "Returns and stock or price fixes ask for the PIN."), color = Rx.ink2, size = 12.5.sp)
            Field("PIN", pin) { pin = asciiDigits(it).filter { c -> c.isDigit() }.take(8) }
            Field(tr("কত দিনের পুরনো বিক্রিতে PIN লাগবে", "Sales older than this many days need the PIN"), days) { days = asciiDigits(it).filter { c -> c.isDigit() }.take(3) }
            Field(tr("কত টাকার বেশি ফেরতে PIN লাগবে", "Refunds above this many taka need the PIN"), limit) { limit = asciiDigits(it).filter { c -> c.isDigit() }.take(6) }
            // Unlike the shop card, this Save is never disabled. An empty days or limit field does
            // not fail: toIntOrNull gives null, so 7 days and 500 taka are sent instead. The PIN
            // is sent as typed, even when empty.
            Btn(BtnKind.PRIMARY, BtnSize.MD, label = tr("সংরক্ষণ", "Save"),
                onClick = { vm.saveSecurity(PosSecurity(pin, days.toIntOrNull() ?: 7, limit.toIntOrNull() ?: 500)) })
        }
    }
}

@Composable
private fun DrugDbCard(state: PosUiState, vm: PosViewModel) {
    // p is collected from the view model's flow, so this card recomposes on every progress update,
    // apart from changes to state.
    val p by vm.drugSyncProgress.collectAsState()
    // Both downloading and importing count as running, which disables the re-download button. Any
    // other phase lets it be pressed again.
    val running = p.phase == DrugDbSync.Phase.DOWNLOADING || p.phase == DrugDbSync.Phase.IMPORTING
    PCard(Modifier.fillMaxWidth(), tr("ওষুধ ডাটাবেস", "Medicine database"), "rx") {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Txt(tr("${state.dbInfo.count} ওষুধ · সংস্করণ ${state.dbInfo.version} · ${state.dbInfo.size}",
                "${state.dbInfo.count} medicines · version ${state.dbInfo.version} · ${state.dbInfo.size}"), size = 13.sp)
            // The row count comes from importedRows in the latest progress value and is shown only
            // while running.
            if (running) Txt(tr("নামছে… ${bn(p.importedRows)}", "Downloading… ${p.importedRows}"), color = Rx.ink2, size = 12.5.sp)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Btn(BtnKind.SECONDARY, BtnSize.SM, icon = "download", enabled = !running, label = tr("আবার নামান", "Download again"), onClick = { vm.redownloadDrugDb() })
                // This button follows state.historyLoading rather than the drug sync, so the two
                // jobs are enabled independently of each other.
                Btn(BtnKind.SECONDARY, BtnSize.SM, icon = "sync", enabled = !state.historyLoading,
                    label = if (state.historyLoading) tr("পুরনো হিসাব নামছে…", "Bringing the older records…") else tr("পুরনো সব হিসাব নামান", "Bring all older records"),
                    onClick = { vm.loadFullHistory() })
            }
        }
    }
}

@Composable
private fun ReferralCard(state: PosUiState, vm: PosViewModel) {
    // Returns before drawing anything while no referral data is loaded.
    val r = state.referral ?: return
    // This state is not keyed, so the typed number survives recomposition. It is lost when the
    // card leaves composition, for instance when state.referral turns null.
    var phone by remember { mutableStateOf("") }
    // The offer tag is drawn only when r.on is true.
    PCard(Modifier.fillMaxWidth(), tr("রেফার করুন", "Refer a shop"), "share", right = { if (r.on) Tag(referralOffer(r), TagTone.GREEN, true) }) {
        Column(verticalArrangement = Arrangement.spacedBy(7.dp)) {
            Txt(referralHow(r), color = Rx.ink2, size = 12.5.sp, lineHeight = 19.sp)
            r.code?.let { Txt(tr("আপনার নম্বর: ", "Your number: ") + it, size = 13.5.sp, weight = FontWeight.Bold) }
            Txt(referralCounts(r), color = Rx.ink3, size = 12.sp)
            referredByLine(r)?.let { Txt(it, color = Rx.green, size = 12.5.sp) }
            // The input row is offered only while r.canName is true. Add is disabled for a blank
            // number and while referralBusy is set, so a second request cannot be sent while one
            // is in progress.
            if (r.canName) Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Column(Modifier.weight(1f)) { PInput(phone, { phone = asciiDigits(it).take(14) }, placeholder = tr("কে আপনাকে বলেছে — তার নম্বর", "Who told you — their number")) }
                Btn(BtnKind.QUIET, BtnSize.SM, enabled = phone.isNotBlank() && !state.referralBusy, label = tr("যোগ করুন", "Add"), onClick = { vm.nameReferrer(phone) })
            }
        }
    }
}

/**
 * "Pro" is passed as is, not through tr, so it reads the same in both languages.
 */
@Composable
private fun ProTag() = Tag("Pro", TagTone.GOLD, true, "lock")

/**
 * Placeholder copy for a Pro feature. The Bengali and English sentences should carry the same
 * meaning.
 */
@Composable
private fun ColumnScope.PCardBody() {
        Txt(
            tr(
                "মালিক + সেলসম্যান আলাদা লগইন, কে কী বিক্রি করল তার হিসাব — Pro প্ল্যানে আসছে।",
                "Separate sign-ins for the owner and salesmen, and who sold what — coming in the Pro plan.",
            ),
            color = Rx.ink2, size = 13.sp, lineHeight = 21.sp,
        )
    }

@Composable
private fun ThisComputerTag() = Tag(tr("এই কম্পিউটারে", "This computer"), TagTone.INFO, true)

@Composable
private fun BackupPill() = Pill(PillTone.GREEN, tr("আপনার ডেটা · ব্যাকআপ হয়", "Your data · backed up"), true)

@Composable
private fun OwnerPinPill() = Pill(PillTone.GOLD, tr("মালিকের PIN", "Owner's PIN"), true)
